/*
 * Holds one product's fourteen string values, all set by the constructor and each read and
 * replaced through its own getter and setter.
 */
package com.quaneria.snap4air;

public class ProductListSetterGetter 
{
	/**
	 * Numeric values are kept as strings; only the adapter's parsing turns arr_MinimumValue into a
	 * number.
	 */
	String arr_SystemServiceID,arr_SystemServiceName,arr_ProductID,arr_ProductName,arr_ProductDescription,
	arr_ProductType,arr_BatchID,arr_BatchName,arr_BatchDescription,arr_MinimumValue,
	arr_MaximumValue,arr_BatchType,arr_ImageURL,arr_Country;

	
	/**
	 * All fourteen parameters are Strings taken by position, so swapped arguments still compile
	 * and simply store values in the wrong fields.
	 */
	public ProductListSetterGetter(String arr_SystemServiceID,
			String arr_SystemServiceName, String arr_ProductID,
			String arr_ProductName, String arr_ProductDescription,
			String arr_ProductType, String arr_BatchID, String arr_BatchName,
			String arr_BatchDescription, String arr_MinimumValue,
			String arr_MaximumValue, String arr_BatchType, String arr_ImageURL,
			String arr_Country) {
		super();
		this.arr_SystemServiceID = arr_SystemServiceID;
		this.arr_SystemServiceName = arr_SystemServiceName;
		this.arr_ProductID = arr_ProductID;
		this.arr_ProductName = arr_ProductName;
		this.arr_ProductDescription = arr_ProductDescription;
		this.arr_ProductType = arr_ProductType;
		this.arr_BatchID = arr_BatchID;
		this.arr_BatchName = arr_BatchName;
		this.arr_BatchDescription = arr_BatchDescription;
		this.arr_MinimumValue = arr_MinimumValue;
		this.arr_MaximumValue = arr_MaximumValue;
		this.arr_BatchType = arr_BatchType;
		this.arr_ImageURL = arr_ImageURL;
		this.arr_Country = arr_Country;
	}

	public String getArr_SystemServiceID() {
		return arr_SystemServiceID;
	}

	public void setArr_SystemServiceID(String arr_SystemServiceID) {
		this.arr_SystemServiceID = arr_SystemServiceID;
	}

	public String getArr_SystemServiceName() {
		return arr_SystemServiceName;
	}

	public void setArr_SystemServiceName(String arr_SystemServiceName) {
		this.arr_SystemServiceName = arr_SystemServiceName;
	}

	public String getArr_ProductID() {
		return arr_ProductID;
	}

	public void setArr_ProductID(String arr_ProductID) {
		this.arr_ProductID = arr_ProductID;
	}

	/**
	 * The adapter shows this value as the row's title.
	 */
	public String getArr_ProductName() {
		return arr_ProductName;
	}

	public void setArr_ProductName(String arr_ProductName) {
		this.arr_ProductName = arr_ProductName;
	}

	public String getArr_ProductDescription() {
		return arr_ProductDescription;
	}

	public void setArr_ProductDescription(String arr_ProductDescription) {
		this.arr_ProductDescription = arr_ProductDescription;
	}

	public String getArr_ProductType() {
		return arr_ProductType;
	}

	public void setArr_ProductType(String arr_ProductType) {
		this.arr_ProductType = arr_ProductType;
	}

	/**
	 * The adapter sends this value as the batch ID when a voucher is requested.
	 */
	public String getArr_BatchID() {
		return arr_BatchID;
	}

	public void setArr_BatchID(String arr_BatchID) {
		this.arr_BatchID = arr_BatchID;
	}

	public String getArr_BatchName() {
		return arr_BatchName;
	}

	public void setArr_BatchName(String arr_BatchName) {
		this.arr_BatchName = arr_BatchName;
	}

	public String getArr_BatchDescription() {
		return arr_BatchDescription;
	}

	public void setArr_BatchDescription(String arr_BatchDescription) {
		this.arr_BatchDescription = arr_BatchDescription;
	}

	/**
	 * The adapter parses this value as an int and divides it by 100 both for the row price and for
	 * the confirmation text.
	 */
	public String getArr_MinimumValue() {
		return arr_MinimumValue;
	}

	/**
	 * No check is made here: a value that isn't a whole number makes the adapter's
	 * Integer.parseInt throw the next time the row is bound or pressed.
	 */
	public void setArr_MinimumValue(String arr_MinimumValue) {
		this.arr_MinimumValue = arr_MinimumValue;
	}

	public String getArr_MaximumValue() {
		return arr_MaximumValue;
	}

	public void setArr_MaximumValue(String arr_MaximumValue) {
		this.arr_MaximumValue = arr_MaximumValue;
	}

	public String getArr_BatchType() {
		return arr_BatchType;
	}

	public void setArr_BatchType(String arr_BatchType) {
		this.arr_BatchType = arr_BatchType;
	}

	public String getArr_ImageURL() {
		return arr_ImageURL;
	}

	public void setArr_ImageURL(String arr_ImageURL) {
		this.arr_ImageURL = arr_ImageURL;
	}

	public String getArr_Country() {
		return arr_Country;
	}

	public void setArr_Country(String arr_Country) {
		this.arr_Country = arr_Country;
	}

	
}
