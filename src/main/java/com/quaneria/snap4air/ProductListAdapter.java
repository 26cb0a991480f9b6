/*
 * Shows each top-up product as a list row with its name, a price and a button, and turns a button
 * press into a voucher request. getView binds a row and wires its button through a connectivity
 * check, a yes/no dialog, a progress dialog and then a CardGenerator run for that row's position.
 * CardGenerator posts session values and the product's batch ID off the main thread. Back on the
 * main thread it parses the JSON reply and then opens the PIN screen, sends the request again, or
 * shows a toast. The dialogs, the raw reply and the parsed reply values are adapter fields shared
 * by every row and task.
 */
package com.quaneria.snap4air;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneria.snap4air.service.HTTPPoster;
import com.quaneria.snap4air.service.NetworkUtil;
import com.quaneria.snap4air.service.SessionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Formatter;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context passed in must be an Activity, because a "000" reply casts it to Activity to finish
 * the screen.
 */
public class ProductListAdapter extends ArrayAdapter<ProductListSetterGetter> {

	Context context;
	int layoutResourceId;
	ProductListSetterGetter product;
	ArrayList<ProductListSetterGetter> products = null;
	ViewHolder holder = null;
	int pos = 0;
	/**
	 * Holds the tag of the last pressed button, and it is reused as the position when a "088"
	 * reply sends the request again.
	 */
	int posi;
	Dialog dialog;
	
	/**
	 * Holds the progress dialog of the latest Yes press, and each CardGenerator dismisses whatever
	 * this field holds when it finishes.
	 */
	private ProgressDialog mDialog;
	NetworkUtil net_availablity = new NetworkUtil();
	
	
	
	/**
	 * resp carries the raw reply text from doInBackground to onPostExecute, which fills the other
	 * fields from it.
	 */
	String resp,ResponseDescription,ResponseCode,ConfirmationCode,AuditNo,TopUpAmount,ProviderResponse;
	SessionManager session;
	
	public ProductListAdapter(Context context, int layoutResourceId,ArrayList<ProductListSetterGetter> products) 
	{

		super(context, layoutResourceId, products);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.products = products;
		
		// session
		session = new SessionManager(context);
	}
	
   @Override
	    public int getCount() {
	        // Count, items and IDs all come from the products list given to the constructor, with
	        // the position used as the row ID.
	        return products.size();
	    }

	    @Override
	    public ProductListSetterGetter getItem(int position) {
	        return products.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {

	       

	    	// holder, product and pos are shared fields that are overwritten on every bind, so
	    	// they only describe the row currently being bound.
	    	holder = null;
	        LayoutInflater inflater = LayoutInflater.from(context);

	        if(convertView == null)
	        {
	            convertView = inflater.inflate(layoutResourceId, parent, false);
	            holder = new ViewHolder();
	            holder.recharge_name = (TextView) convertView.findViewById(R.id.recharge_name);
	            holder.recharge_price = (TextView) convertView.findViewById(R.id.recharge_price);
	            holder.btn_recharge = (TextView) convertView.findViewById(R.id.btn_recharge);
	            
	            
	            // A new row's button is tagged with its position so the click handler can read the
	            // position back from the view.
	            holder.btn_recharge.setTag(position);
	            convertView.setTag(holder);
	        } 
	        else 
	        {
	            holder = (ViewHolder) convertView.getTag();
	            // A recycled row's button takes the position it now shows.
	            holder.btn_recharge.setTag(position);
	        }

	         product = products.get(position);
	         pos = position;

	        holder.recharge_name.setText(product.getArr_ProductName());
	        // Integer.parseInt throws NumberFormatException unless the value is a whole number;
	        // integer division drops the remainder, so "5000" shows " ₦  50" and "150" shows " ₦
	        // 1".
	        holder.recharge_price.setText(" ₦  "+String.valueOf((Integer.parseInt(product.getArr_MinimumValue())) / 100));
	        
	        
	        // A new listener is set on each bind, replacing the one a recycled button held, and it
	        // captures this bind's position.
	        holder.btn_recharge.setOnClickListener(new OnClickListener() 
			{
				
				
				@Override
				public void onClick(View v) 
				{
					// Offline, no dialog or request is started.
					if(NetworkUtil.getConnectivityStatusString(context).equals("Not connected to Internet"))
					{
						Toast.makeText(context, "No Internet Connection" , Toast.LENGTH_SHORT).show();
					}
					else
					{
						
					posi = (Integer) v.getTag();
					
					
					Log.e("data",String.valueOf(posi));
					Log.e("data",String.valueOf(position));
					
					dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.confrim_pin);
					dialog.setTitle("Title...");
					dialog.show();
					
					TextView txt_alert = (TextView) dialog.findViewById(R.id.alert);
					// Uses the same divide-by-100 formula as the row price, read from the position
					// captured at bind time.
					txt_alert.setText("Do you wish to continue with ₦ "+String.valueOf((Integer.parseInt(products.get(position).getArr_MinimumValue()) / 100))+" voucher?");
					
					TextView txt_yes = (TextView) dialog.findViewById(R.id.yes);
					TextView txt_no = (TextView) dialog.findViewById(R.id.no);

					txt_yes.setOnClickListener(new OnClickListener() 
					{

						@Override
						public void onClick(View v) 
						{
							dialog.dismiss();
							mDialog = new ProgressDialog(context);
							mDialog.setMessage("Fetching PIN.....");
							mDialog.show();
							
							// The progress dialog shown above stays up until onPostExecute
							// dismisses it.
							new CardGenerator().execute(new Integer[]{position});
						}

						
					}); 
					
					txt_no.setOnClickListener(new OnClickListener() 
					{
						

						@Override
						public void onClick(View v) 
						{
							dialog.dismiss();
						}
					});
					
				}
			}
			
		});
	        
	        
	        return convertView;
	        
	    }
	    
	
	    
	    class CardGenerator extends AsyncTask<Integer,Void, Void>
		{

			@Override
			protected Void doInBackground(Integer... params) 
			{
				
				
				// A failed request hands on "", which is no reply.
				resp = "";
				try {
					
					// The device's ANDROID_ID from the system settings is sent with the request.
					String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
					Log.d("Android", "Android ID : "+android_id);

					
					
					String user_id = session.getuser_id();
					String public_key = session.getPublicKey();
					
					Log.e("user_id",String.valueOf(user_id));
					
					
					
					// params[0] is the row position, so the batch ID comes from the product in
					// that row.
					String id_batch = products.get(params[0]).getArr_BatchID();
					Log.e("id_batch",id_batch+"\n"+String.valueOf(params[0]));
					
					// The referral number comes from a static getter of another class, not from
					// the row or the session.
					String refer_number = UserProfileProductDetail.getReferral_number();
					
					
					// The six values are passed by position, so their order must match doPost's
					// parameters.
					resp = HTTPPoster.doPost("https://topup-admin.example/WebService/iTopUp/agentmobile.php/",user_id,id_batch,refer_number,public_key,android_id);
	                 
					Log.e("response close recharge",resp);
	                
				} 
				
				catch (ClientProtocolException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				
				// Dismissing before parsing means the progress dialog closes on every outcome.
				mDialog.dismiss();
				
				// An unreadable reply keeps these: the request failed.
				ResponseCode = "";
				ResponseDescription = "Oh-oh! There seems some network issue, please try again.";
				try 
				{
					 // Keys are read in this order; getString throws JSONException at the first
					 // missing key, and any fields after it keep their earlier values.
					 JSONObject data = new JSONObject(resp);
					 	ResponseDescription = data.getString("ResponseDescription");
					 	
					 	ResponseCode = data.getString("ResponseCode");
					 	ConfirmationCode = data.getString("ConfirmationCode");
					 	
					 	AuditNo = data.getString("AuditNo");
					 	TopUpAmount = data.getString("TopUpAmount");
					 	ProviderResponse = data.getString("ProviderResponse");
					 	
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				
				// "000" is the only code that opens the PIN screen, carrying three reply values as
				// extras.
				if(ResponseCode.equals("000"))
				{
					
					Intent card_intent = new Intent(context, PinCard.class);
					card_intent.putExtra("ConfirmationCode", ConfirmationCode);
					card_intent.putExtra("ProviderResponse", ProviderResponse);
					card_intent.putExtra("TopUpAmount", TopUpAmount);
					context.startActivity(card_intent);
					((Activity)context).finish();
				}
				
				else if(ResponseCode.equals("088"))
				{
					Toast.makeText(context, "Oh-oh! There seems some network issue, we are refreshing your view.", Toast.LENGTH_SHORT).show();
					// Each "088" reply starts another request for the position stored in posi.
					new CardGenerator().execute(new Integer[]{posi});
				}
				
				else
				{
					Toast.makeText(context, ResponseDescription, Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	
	    
	    //Holding Views
	    class ViewHolder
	    {
	    	TextView recharge_name,recharge_price,btn_recharge;
	    	
	    }
	    
	    
	   
	    /**
	     * Returns the SHA-1 digest of the text's UTF-8 bytes as 40 lowercase hex characters, or ""
	     * if either exception is caught.
	     */
	    public static String computeSHAHash(String text)
	    {
	        String SHAHash = "";
	        try{
	        MessageDigest crypt = MessageDigest.getInstance("SHA-1");
	        crypt.reset();
	        crypt.update(text.getBytes("UTF-8"));
	         SHAHash = byteToHex(crypt.digest());
	         
	        }
	        catch(NoSuchAlgorithmException e){
	        	e.printStackTrace();
	        }catch(UnsupportedEncodingException e){
	        	e.printStackTrace();
	        }
	        return SHAHash;
	    }
	    
	    private static String byteToHex(byte[] hash){
	    	Formatter formatter = new Formatter();
	        for (byte b : hash)
	        {
	            // For a byte, %x prints the unsigned value, so 10 becomes "0a" and -1 becomes
	            // "ff", giving two characters per byte.
	            formatter.format("%02x", b);
	        }
	        String result = formatter.toString();
	        formatter.close();
	        return result;
	        }

}
