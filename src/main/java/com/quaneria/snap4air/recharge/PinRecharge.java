/*
 * Drives a prepaid PIN top-up screen that talks to a SOAP web service. On start, a background task
 * posts a PinInfo request for the PIN handed in by the caller, and the reply fills the operator
 * spinner and stores LoginId and PublicKey. Submitting validates the mobile number, PIN and
 * operator choice, then posts a PinRecharge request whose checksum is built from LoginId, PIN,
 * number, product id and PublicKey. The reply code decides between the success and failure
 * screens. Back navigation either returns to the PIN card screen or signs in again through a JSON
 * login request.
 */
package com.quaneria.snap4air.recharge;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneria.sanp4air.gallery.SavedCard;
import com.quaneria.snap4air.ContactUs;
import com.quaneria.snap4air.Login;
import com.quaneria.snap4air.PinCard;
import com.quaneria.snap4air.R;
import com.quaneria.snap4air.UserProfileProductDetail;
import com.quaneria.snap4air.service.DotsProgressBar;
import com.quaneria.snap4air.service.GetRequest;
import com.quaneria.snap4air.service.NetworkUtil;
import com.quaneria.snap4air.service.RequestResultURL;
import com.quaneria.snap4air.service.SessionManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Activity whose fields are shared by its three AsyncTask inner classes: values parsed on one task
 * (LoginId, PublicKey, list_provider_id) are read by the next, so the PinInfo reply must be parsed
 * before a recharge can be built.
 */
public class PinRecharge extends Activity implements AdapterView.OnItemSelectedListener, PopupMenu.OnMenuItemClickListener {

	EditText et_mob_number;
	Button btn_submit;
	DotsProgressBar progressBar;
	SessionManager session;
	/**
	 * Request and response strings plus fields parsed from the PinInfo, PinRecharge and login
	 * replies; each parse method only overwrites the fields whose tags appear in its reply.
	 */
	String pin_info_xml, number, pincode, recharge_resp, recharge_xml, LoginId, PublicKey, AuditNo,
			TopUpAmount, pin_info_resp, provider,
			rec_ResponseDescription, InUse, ProviderProductList, rec_ResponseCode,
			ResponseDescription, ResponseCode, Validity, ConfirmationCode,
			data,data_activity;
	/**
	 * Validation marker for the recharge task: "0" means a request was sent (or may be sent), "1"
	 * means input was rejected, so onPostExecute stays on this screen instead of opening the
	 * failure screen.
	 */
	String flag = "0";
	String phoneNumber = "";
	TextView txt_pincode;
	Spinner net_provider;
	/**
	 * list_provider_id and list_provider_text are parallel arrays built from ProviderProductList;
	 * spinner position p (p >= 1) maps to index p - 1 of both.
	 */
	String[] list_provider_data, list_provider,list_provider_text,list_provider_id;
	private String[] network_provider;
	RadioGroup rechargeoption;
	private ImageView btnContact_picker;
	// the URL address to the web service
	private String URL = "https://recharge-service.example/WebService/iTopUp/pinrecharge.server.php?wsdl";
	LinearLayout disclaimer, refund, privacy,termandcondition;
	private String network_provider_sample[] = { "Select Mobile Operator" };
	String pin_ConfirmationCode,pin_ProviderResponse,pin_TopUpAmount;
	ImageView action_btn,right_menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The caller must supply a "pincode" extra and an "activity" extra; both are dereferenced
		// right away, so a missing extra ends onCreate with a NullPointerException.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_recharge);
		
		Intent pin = getIntent();
		
		pincode = pin.getStringExtra("pincode").trim();
		data_activity = pin.getStringExtra("activity");
		
		Log.e("data_activity",data_activity);
		// "pinrecharge" and "pinlist" callers both pass back the card details, which are kept so
		// onBackPressed and the failure screen can reopen the PIN card with them.
		if(data_activity.equals("pinrecharge")){
		 pin_ConfirmationCode = pin.getStringExtra("ConfirmationCode");		
		 pin_ProviderResponse = pin.getStringExtra("ProviderResponse");	
		 pin_TopUpAmount = pin.getStringExtra("TopUpAmount");
		}
		if(data_activity.equals("pinlist")){
			pin_ConfirmationCode = pin.getStringExtra("ConfirmationCode");		
			 pin_ProviderResponse = pin.getStringExtra("ProviderResponse");	
			 pin_TopUpAmount = pin.getStringExtra("TopUpAmount");
		}
	
		number = pin.getStringExtra("number");
		// placeholder until a recharge response arrives
		rec_ResponseCode = "183";

		progressBar = (DotsProgressBar) findViewById(R.id.dotsProgressBar);
        progressBar.setDotsCount(4);
        
		session = new SessionManager(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		txt_pincode = (TextView) findViewById(R.id.txt_pincode);
		net_provider = (Spinner) findViewById(R.id.net_provider);

		btnContact_picker = (ImageView) findViewById(R.id.img_contact_picker);
		et_mob_number = (EditText) findViewById(R.id.et_mob_number);
		// Prefills the number field; a null extra leaves the field empty.
		et_mob_number.setText(number);
		
		action_btn = (ImageView)findViewById(R.id.action);
		action_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(PinRecharge.this,v);
				popupMenu.setOnMenuItemClickListener(PinRecharge.this);
				popupMenu.inflate(R.menu.main);
				popupMenu.show();
			}
		});
				

		// Connectivity is judged by comparing NetworkUtil's status text with this exact phrase, so
		// a change to that wording in NetworkUtil would silently skip the offline toast.
		if (NetworkUtil.getConnectivityStatusString(PinRecharge.this).equals(
				"Not connected to Internet")) {
			Toast.makeText(PinRecharge.this, "No Internet Connection",
					Toast.LENGTH_SHORT).show();
		} else {
			// Starts the PinInfo lookup that fills the operator spinner and LoginId/PublicKey;
			// until it finishes, a submit finds no operator selected.
			new GetPinInfo().execute();
		}

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (NetworkUtil.getConnectivityStatusString(PinRecharge.this)
						.equals("Not connected to Internet")) {
					Toast.makeText(PinRecharge.this,
							"No Internet Connection", Toast.LENGTH_SHORT)
							.show();
				} else {

					// The button stays disabled until GetPinRechargeInfo.onPostExecute re-enables
					// it, so a second tap cannot start a parallel recharge.
					new GetPinRechargeInfo().execute();
					btn_submit.setEnabled(false);
				}
			}
		});

		txt_pincode.setText(pincode);

		btnContact_picker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				// The picked row is handled in onActivityResult under the same request code.
				startActivityForResult(intent, PICK_CONTACT);
			}
		});

	}

	/**
	 * Request code that pairs the contact picker launch with its result.
	 */
	public static final int PICK_CONTACT = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns a result other than RESULT_OK and is ignored.
		if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
			Uri contactUri = data.getData();
			// The last path segment of the picked phone URI is the row _ID used to look the row up
			// again in the phone table.
			String contactId = contactUri.getLastPathSegment();
			Cursor cursor = getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[] { contactId }, null);
			this.startManagingCursor(cursor);
			Boolean numbersExist = cursor.moveToFirst();
			int number_index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			// Walks every matching row; phoneNumber ends up holding the number from the last row.
			while (numbersExist) {
				phoneNumber = cursor.getString(number_index);
				// Strips spaces, parentheses and dashes, e.g. "+234 (80) 1-2345" becomes
				// "+23480123 45" then "+2348012345".
				phoneNumber = phoneNumber.trim().replace(" ", "");
				phoneNumber = phoneNumber.replace("(", "");
				phoneNumber = phoneNumber.replace(")", "");
				phoneNumber = phoneNumber.replace("-", "");
				numbersExist = cursor.moveToNext();
			}
			this.stopManagingCursor(cursor);
			cursor.close();
			// If no row matched, phoneNumber keeps its previous value, which starts as the empty
			// string.
			if (!phoneNumber.equals("")) {
				String result = trimFourCharacters(phoneNumber);
				Log.e("chk_num", result);
				// A "+234" prefix is replaced by a single leading 0: "+2348012345" becomes
				// "08012345"; other numbers are shown as cleaned.
				if (result.equals("+234")) {
					phoneNumber = phoneNumber.substring(4);
					et_mob_number.setText("0"
							+ phoneNumber.replaceAll("\\s+$()-", ""));
				} else {
					et_mob_number.setText(phoneNumber.replaceAll("\\s+$()-", ""));
				}
			}
		}
	}

	/**
	 * Returns the first four characters, used only to test for the "+234" prefix.
	 */
	String trimFourCharacters(String data) {
		// a number shorter than four characters is returned whole
		String first = data.substring(0, Math.min(4, data.length()));
		Log.e("text.substring(0, 4)", first);
		return first;
	}

	/**
	 * Spinner selection is read on demand through getSelectedItemPosition, so the listener
	 * callbacks do nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
	
public void onBackPressed() {
	    // super.onBackPressed() runs first; the branches below then start another screen and
	    // finish this one.
	    super.onBackPressed();
   
	    Log.e("data_activity",data_activity);
	    // For both card-origin callers, reopens PinCard with the confirmation code, provider
	    // response and amount received in onCreate.
	    if(data_activity.equals("pinrecharge")){
	    	Log.e("ConfirmationCode",pin_ConfirmationCode);
	    	Log.e("ProviderResponse",pin_ProviderResponse);
	    	Log.e("TopUpAmount",pin_TopUpAmount);
	    	Intent pin_card = new Intent(PinRecharge.this,PinCard.class);
	    	pin_card.putExtra("ConfirmationCode", pin_ConfirmationCode);
	    	pin_card.putExtra("ProviderResponse", pin_ProviderResponse);
	    	pin_card.putExtra("TopUpAmount", pin_TopUpAmount);
	    	startActivity(pin_card);
	    	finish();
	    }
	    else if(data_activity.equals("pinlist")){
	    	Log.e("ConfirmationCode",pin_ConfirmationCode);
	    	Log.e("ProviderResponse",pin_ProviderResponse);
	    	Log.e("TopUpAmount",pin_TopUpAmount);
	    	Intent pin_card = new Intent(PinRecharge.this,PinCard.class);
	    	pin_card.putExtra("ConfirmationCode", pin_ConfirmationCode);
	    	pin_card.putExtra("ProviderResponse", pin_ProviderResponse);
	    	pin_card.putExtra("TopUpAmount", pin_TopUpAmount);
	    	startActivity(pin_card);
	    	finish();
	    }
	    else if(!data_activity.equals("pinrecharge")){
	    	
	    	if (NetworkUtil.getConnectivityStatusString(PinRecharge.this).equals(
					"Not connected to Internet")) {
				Toast.makeText(PinRecharge.this, "No Internet Connection",
						Toast.LENGTH_SHORT).show();
			} else {
				new LoginAsyncTask().execute();
			}
	    	
	    }
	}

	// escapes text placed inside the SOAP request body
	static String escapeXml(String text) {
		// Replaces the five XML special characters with entity references; "&" is replaced first
		// so the ampersands added by later replacements are not escaped again.
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Parses the PinInfo SOAP reply on the UI thread (it is called from onPostExecute), which is
	 * why it can rebuild the spinner adapter directly.
	 */
	void parseByDOM(String xmlString) throws ParserConfigurationException,
			SAXException, IOException {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Turns off DOCTYPE declarations when the parser supports the feature; an unsupported
			// feature is ignored and parsing goes on.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the platform parser may not support this feature
		}
		DocumentBuilder db = dbf.newDocumentBuilder();

		InputSource is = new InputSource(new StringReader(xmlString));
		Document doc = db.parse(is);

		doc.getDocumentElement().normalize();

		// Only the first PinInfoResponse element is read; its absence raises SAXException, which
		// the caller reports as a network problem.
		Node searchNode = doc.getElementsByTagName("PinInfoResponse").item(0);
		if (searchNode == null) {
			throw new SAXException("No PinInfoResponse in the reply");
		}

		// Each direct child is matched case-insensitively by tag name; unknown tags are skipped.
		for (int i = 0; i < searchNode.getChildNodes().getLength(); i++) {

			NodeList childNodes = searchNode.getChildNodes();

			Node temp = childNodes.item(i);

			if (temp.getNodeName().equalsIgnoreCase("ResponseCode")) {
				Log.e("ResponseCode", temp.getTextContent());
				ResponseCode = temp.getTextContent();
			} else if (temp.getNodeName().equalsIgnoreCase("ResponseDescription")) {
				Log.e("ResponseDescription", temp.getTextContent());
				ResponseDescription = temp.getTextContent();

			} else if (temp.getNodeName().equalsIgnoreCase("ProviderProductList")) {
				Log.e("ProviderProductList", temp.getTextContent());
				ProviderProductList = temp.getTextContent();

				// split
				list_provider = ProviderProductList.split(",");
				// Example: ProviderProductList "12-Alpha,15-Beta" splits into two entries, giving
				// ids {"12","15"} and texts {"Alpha","Beta"}.
				list_provider_data = new String[list_provider.length];
				list_provider_text = new String[list_provider.length];
				list_provider_id = new String[list_provider.length];
				network_provider= new String[list_provider.length];
				for (int k = 0; k < list_provider.length; k++) {
					// Only the parts before and after the first dash are used; an entry "7-A-B"
					// yields id "7" and text "A".
					list_provider_data = list_provider[k].split("-");
					Log.e("list_provider_data1", list_provider_data[0]);
					Log.e("list_provider_data2", list_provider_data[1]);
					list_provider_id[k] = list_provider_data[0];
					list_provider_text[k] = list_provider_data[1];
				}
				// The spinner list is one longer than the product list so index 0 can hold the
				// prompt; for the example above it becomes {"Select Mobile
				// Operator","Alpha","Beta"}.
				network_provider = new String[list_provider.length+1];
			     for(int m=1;m<list_provider.length+1;m++){
					network_provider[m]=list_provider_text[m-1];
				}
			     network_provider[0] = "Select Mobile Operator";
			     for(int m=0;m<list_provider.length+1;m++){
						Log.e("network_provider",network_provider[m]);
					}
			    	
				
					// Re-binds the spinner to a new adapter, which resets the selection to the
					// prompt at position 0.
					net_provider = (Spinner) findViewById(R.id.net_provider);
			        // Creating adapter for spinner
			        ArrayAdapter<String> adapter_provider = new ArrayAdapter<String>(
			                PinRecharge.this, android.R.layout.simple_spinner_item, network_provider);
			        
			        // Drop down layout style
			        adapter_provider.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			                 
			        // attaching data adapter to spinner
			        net_provider.setAdapter(adapter_provider);
			        net_provider.setOnItemSelectedListener(PinRecharge.this);
			        Log.e("",String.valueOf(list_provider.length));

			} else if (temp.getNodeName().equalsIgnoreCase("InUse")) {
				Log.e("InUse", temp.getTextContent());
				InUse = temp.getTextContent();
			} else if (temp.getNodeName().equalsIgnoreCase("LoginId")) {
				Log.e("LoginId", temp.getTextContent());
				LoginId = temp.getTextContent();
			}

			else if (temp.getNodeName().equalsIgnoreCase("PublicKey")) {
				Log.e("PublicKey", temp.getTextContent());
				PublicKey = temp.getTextContent();
			}

			else if (temp.getNodeName().equalsIgnoreCase("Validity")) {
				Log.e("Validity", temp.getTextContent());
				Validity = temp.getTextContent();
			}
		}
	}

	/**
	 * Returns the lowercase hex SHA-1 of the UTF-8 bytes of text, 40 characters long; if the
	 * algorithm or charset is unavailable it returns the empty string.
	 */
	public static String computeSHAHash(String text) {
		String complete_string = "";
		try {
			MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
			mDigest.reset();
			mDigest.update(text.getBytes("UTF-8"));

			byte[] sha1Hash = mDigest.digest();
			complete_string = byteToHex(sha1Hash);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return complete_string;

	}

	private static String byteToHex(final byte[] hash) {
		Formatter formatter = new Formatter();
		for (byte b : hash) {
			// With a byte argument %02x prints the unsigned value, so 0xAB stays "ab" and each
			// byte yields exactly two digits.
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		formatter.close();
		return result;
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of text encoded with the platform default
	 * charset; the recharge checksum passes it the SHA-1 hex string, which is plain ASCII.
	 */
	public static String computeMD5Hash(String text) {
		StringBuffer MD5Hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(text.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			MD5Hash = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF makes negative bytes positive, and the loop pads single
				// digits, so 0x0F becomes "0f".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				MD5Hash.append(h);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return MD5Hash.toString();

	}

	/**
	 * Parses the PinRecharge reply; unlike parseByDOM it runs on the background thread inside
	 * GetPinRechargeInfo.doInBackground.
	 */
	void parseByDOMAfterRecharge(String xmlString)
			throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the platform parser may not support this feature
		}
		DocumentBuilder db = dbf.newDocumentBuilder();

		InputSource is = new InputSource(new StringReader(xmlString));
		Document doc = db.parse(is);

		doc.getDocumentElement().normalize();

		// Only the first PinRechargeResponse element is read; its absence raises SAXException,
		// which leaves rec_ResponseCode unchanged.
		Node searchNode = doc.getElementsByTagName("PinRechargeResponse").item(
				0);
		if (searchNode == null) {
			throw new SAXException("No PinRechargeResponse in the reply");
		}
		Log.e("node.getChildNodes().getLength()",
				String.valueOf(searchNode.getChildNodes().getLength()));

		for (int i = 0; i < searchNode.getChildNodes().getLength(); i++) {

			NodeList childNodes = searchNode.getChildNodes();

			Node temp = childNodes.item(i);

			if (temp.getNodeName().equalsIgnoreCase("ResponseCode")) {
				Log.e("ResponseCode", temp.getTextContent());
				// This code is what onPostExecute tests for "000" to choose the success screen.
				rec_ResponseCode = temp.getTextContent();
			}

			else if (temp.getNodeName().equalsIgnoreCase("ResponseDescription")) {
				Log.e("ResponseDescription", temp.getTextContent());
				rec_ResponseDescription = temp.getTextContent();
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
					}
				});

			}

			else if (temp.getNodeName().equalsIgnoreCase("ConfirmationCode")) {
				Log.e("ConfirmationCode", temp.getTextContent());
				ConfirmationCode = temp.getTextContent();
			}

			else if (temp.getNodeName().equalsIgnoreCase("AuditNo")) {
				Log.e("AuditNo", temp.getTextContent());
				AuditNo = temp.getTextContent();
			}

			else if (temp.getNodeName().equalsIgnoreCase("TopUpAmount")) {
				Log.e("TopUpAmount", temp.getTextContent());
				TopUpAmount = temp.getTextContent();
			}

		}

	}

	/**
	 * Fetches pin details: shows the dots progress bar, posts the PinInfo envelope off the UI
	 * thread, then parses the reply back on the UI thread.
	 */
	class GetPinInfo extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			progressBar.start();
			
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The PIN is escaped so characters like "<" or "&" cannot break the envelope.
			pin_info_xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"  xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"> <soap:Body> <PinInfo> <PinInfoRequest> <PIN>"
					+ escapeXml(pincode)
					+ "</PIN></PinInfoRequest> </PinInfo> </soap:Body></soap:Envelope>";
			HTTPOST httpost = new HTTPOST();
			pin_info_resp = httpost.getResponseByXML(URL, pin_info_xml);
			Log.e("data", pin_info_resp);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			try {
				// Parse failures are logged; only SAXException, including the missing
				// PinInfoResponse case, shows the network toast, and the spinner keeps its
				// previous contents.
				parseByDOM(pin_info_resp);
			} catch (ParserConfigurationException e) {

				e.printStackTrace();
			} catch (SAXException e) {

				e.printStackTrace();
				Toast.makeText(PinRecharge.this, "Oh-oh! There seems some network issue, please try again.",
						Toast.LENGTH_SHORT).show();
			} catch (IOException e) {

				e.printStackTrace();
			}
			progressBar.stop();
			progressBar.setVisibility(View.GONE);

			super.onPostExecute(aVoid);

		}

	}

	/**
	 * Validates the form, sends the recharge request and parses its reply in doInBackground, then
	 * picks the next screen in onPostExecute.
	 */
	class GetPinRechargeInfo extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			progressBar.start();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Toasts must be shown on the main thread, so validation messages are posted through a
			// main-looper Handler.
			final Handler handler = new Handler(Looper.getMainLooper());

			// Only trailing whitespace is removed, so leading spaces still count toward the length
			// check.
			number = et_mob_number.getText().toString()
					.replaceAll("\\s+$", "");
			Log.e("number", number);

			pincode = txt_pincode.getText().toString().replaceAll("\\s+$", "");
			Log.e("pincode", pincode);

			int selected_position = net_provider.getSelectedItemPosition();
			Log.e("selected_position", String.valueOf(selected_position));

			// A request is sent only for an operator chosen past the prompt, a number of exactly
			// 11 characters and a non-blank PIN.
			if (selected_position > 0 && number.length() < 12
					&& number.length() > 10 && pincode.trim().length() > 0) {
				flag = "0";

				// Position 1 in the spinner is product index 0, matching the prompt offset built
				// in parseByDOM.
				String str_selected_id = list_provider_id[selected_position - 1];
				Log.e("selected_id", str_selected_id);

				// Fields are joined with "|" and an empty field between LoginId and PIN, e.g.
				// LoginId "L", PIN "P", number "N", id "I", key "K" give "L||P|N|I|K".
				String checksum_text = LoginId + "||" + pincode + "|" + number + "|"
						+ str_selected_id + "|" + PublicKey;
				String sha1 = computeSHAHash(checksum_text);

				// The checksum is the MD5 hex of the SHA-1 hex string, so it is always 32 hex
				// characters when both digests succeed.
				String checksum = computeMD5Hash(sha1);

				recharge_xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"  xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"> <soap:Body> <PinRecharge> <PinRechargeRequest>"
						+ "<LoginId>"
						+ LoginId
						+ "</LoginId>"
						+ "<RequestId></RequestId>"
						+ "<PIN>"
						+ escapeXml(pincode)
						+ "</PIN>"
						+ "<ReferalNumber>"
						+ escapeXml(number)
						+ "</ReferalNumber>"
						+ "<ProviderProductID>"
						+ str_selected_id
						+ "</ProviderProductID>"
						+ "<Checksum>"
						+ checksum
						+ "</Checksum>"
						+ "</PinRechargeRequest></PinRecharge> </soap:Body></soap:Envelope>";
				HTTPOST httpost = new HTTPOST();
				recharge_resp = httpost.getResponseByXML(URL, recharge_xml);
				Log.e("data", recharge_resp);

				try {
					// A failed parse keeps the previous rec_ResponseCode, which is the "183" set
					// in onCreate unless an earlier attempt replaced it, so onPostExecute opens
					// the failure screen.
					parseByDOMAfterRecharge(recharge_resp);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}

			} 
			
			else if (pincode.trim().length() == 0) {

				// Errors are checked in this order: blank PIN, empty number, too long, too short,
				// then no operator, so only the first matching message is shown.
				flag = "1";
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Please enter your pincode", Toast.LENGTH_SHORT)
								.show();
					}
				});
			} else if (number.length() == 0) {

				flag = "1";
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Please enter the mobile number",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			else if (number.length() > 11) {
				flag = "1";
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								" Mobile number length should be 11",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			else if (number.length() < 11) {
				flag = "1";
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								" Mobile number length should be 11",
								Toast.LENGTH_SHORT).show();
					}
				});
			} else if (selected_position <= 0) {
				// Reached only when the number and PIN pass but position is 0 (the prompt) or
				// negative (nothing selected).
				flag = "1";
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Please choose a mobile operator",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			progressBar.stop();
			progressBar.setVisibility(View.GONE);
			btn_submit.setEnabled(true);
			// Re-enables submit first so a rejected form can be sent again; a "000" code goes to
			// the success screen with the audit number and amount.
			if (rec_ResponseCode.equals("000")) {
				Date now = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"E, MMM dd yyyy - hh:mm:ss a");
				System.out.println(dateFormat.format(now));
				String date_recharge = dateFormat.format(now);

				Intent data_intent = new Intent(getApplicationContext(),
						Success_Recharge.class);
				data_intent.putExtra("AuditNo", AuditNo);
				data_intent.putExtra("TopUpAmount", TopUpAmount);
				data_intent.putExtra("number", number);
				data_intent.putExtra("date_recharge", date_recharge);
				data_intent.putExtra("pincode", pincode);
				startActivity(data_intent);
				finish();
			} else if (flag.equals("0")) {
				Date now = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"E, MMM dd yyyy - hh:mm:ss a");
				System.out.println(dateFormat.format(now));
				String date_recharge = dateFormat.format(now);
				Intent data_intent = new Intent(getApplicationContext(),
						UnSuccess_Recharge.class);
				data_intent.putExtra("pincode", pincode);
				data_intent.putExtra("date_recharge", date_recharge);
				data_intent.putExtra("number", number);
				data_intent.putExtra("message", rec_ResponseDescription);
				data_intent.putExtra("ConfirmationCode",pin_ConfirmationCode);
				data_intent.putExtra("ProviderResponse",pin_ProviderResponse);
				data_intent.putExtra("TopUpAmount",pin_TopUpAmount);
				data_intent.putExtra("activity", data_activity);
				startActivity(data_intent);
				finish();

			}
			super.onPostExecute(aVoid);
		}
	}
	
	
	/**
	 * Signs in again with the session's stored username and password plus the device's ANDROID_ID,
	 * then routes on the JSON ResponseCode.
	 */
	class LoginAsyncTask extends AsyncTask<Void, Void, Void> {
		
		  protected void onPreExecute() {
		   super.onPreExecute();  
		  } 
		  protected Void doInBackground(Void... urls) { 
		    // Getting device id
				String device_id = Settings.Secure.getString(
						getApplicationContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
				Log.e("session1",session.getUsername());
				String server_url = RequestResultURL.LoginData(session.getUsername(),
						session.getUserPassword());
		    GetRequest getdata = new GetRequest();
		    String response_Login = getdata.getLoginRequestResult(server_url,
		      device_id);
		    // An unreadable reply keeps these: the sign-in failed.
		    ResponseCode = "";
		    // If the reply is not valid JSON or lacks a field, these defaults make onPostExecute
		    // show this text as a failed sign-in.
		    ResponseDescription = "Oh-oh! There seems some network issue, please try again.";
		    try {
		   JSONObject data = new JSONObject(response_Login);

		   // Fields are read in order, so a reply missing PublicKey still updates ResponseCode,
		   // ResponseDescription and LoginId.
		   ResponseCode = data.getString("ResponseCode");
		   Log.e("ResponseCode", ResponseCode);
		   ResponseDescription = data.getString("ResponseDescription");
		   LoginId = data.getString("LoginId");
		   PublicKey = data.getString("PublicKey");

		  } catch (JSONException e) {
		   e.printStackTrace();
		  }
		    
		    return null;
		  } 

		  protected void onPostExecute(Void result) {
		    Log.e("ResponseCode",ResponseCode);
		    // "000" opens the profile screen with the new LoginId and PublicKey and closes this
		    // one.
		    if(ResponseCode.equals("000")){
		   
		    // Login Succesfull
		     Log.e("ResponseCode",ResponseCode);
		    
		    Intent login_intent = new Intent(getApplicationContext(), UserProfileProductDetail.class);
		    login_intent.putExtra("PublicKey", PublicKey);
   		    login_intent.putExtra("LoginId", LoginId);
			startActivity(login_intent);
			finish();
		    
		    }
		    else if(ResponseCode.equals("088")){
		     // Retrying
		     Toast.makeText(PinRecharge.this, "Oh-oh! There seems some network issue, we are refreshing your view.", Toast.LENGTH_SHORT).show();
		     // A "088" reply starts another login task, repeating for as long as the server keeps
		     // answering "088".
		     new LoginAsyncTask().execute();
		    }
		    else
		     {
		     //Login UnSuccess
		     Log.e("ResponseCode",ResponseCode);
		    
		     // Other codes show the server's description, or the default network message set
		     // before parsing.
		     Toast.makeText(PinRecharge.this, ResponseDescription, Toast.LENGTH_SHORT).show();
		     
		    }
		    super.onPostExecute(result);
		  } 
		 } 
	

	/**
	 * Handles the popup menu: contact page, logout with a cleared session, or the saved card list.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.contactus:
			Intent contactus = new Intent(PinRecharge.this,ContactUs.class);
			startActivity(contactus);
			break;
		case R.id.item_logout:
			session.logoutUser();
			Intent login = new Intent(PinRecharge.this, Login.class);
			login.putExtra("status", "0");
			startActivity(login);
			finish();
			break;
		
		case R.id.item_saved_card:
			Intent saved_card = new Intent(PinRecharge.this,
					SavedCard.class);
			// Saved cards are told they came from "pinrecharge" and get the current card details
			// and an empty number, so the caller value stays consistent when this screen is
			// reopened.
			saved_card.putExtra("activity", "pinrecharge");
			saved_card.putExtra("pincode", pincode);
			saved_card.putExtra("ConfirmationCode", pin_ConfirmationCode);
			saved_card.putExtra("ProviderResponse", pin_ProviderResponse);
			saved_card.putExtra("TopUpAmount", pin_TopUpAmount);
			saved_card.putExtra("number", "");
			startActivity(saved_card);
			finish();
			break;
		}
		// Returns false for every item, including handled ones.
		return false;
	}

}
