/*
 * Feeds a grid with one cell per image path, showing the file name without its extension, the
 * decoded image and a tick box. Tick states live in a static int array indexed by row (1 ticked, 0
 * not), which getBox hands to the owning screen for batch deletion. The path and name arrays are
 * parallel and shrink together through deleterow and deleterow_path. Tapping an image opens
 * ViewImage with SavedCard's static arrays and pin extras, then finishes the host activity.
 */
package com.quaneria.sanp4air.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneria.snap4air.R;

import org.apache.commons.lang3.ArrayUtils;

public class GridViewAdapter extends BaseAdapter {

	private Activity activity;
	private String[] filepath;
	private String[] filename;
	/**
	 * Shared scratch field: the tick listener stores a row index here, and getView reuses it for
	 * the dot position in the file name.
	 */
	int pos = 0;
	String name;
	String path;
	Dialog dialog;
	CheckBox chk_del;
	/**
	 * Static, so every adapter instance and SavedCard see one array; constructing a new adapter
	 * with at least one name replaces it with all zeros.
	 */
	static int[] check_box_state;
	private static LayoutInflater inflater = null;

	public GridViewAdapter(Activity act, String[] fpath, String[] fname) {
		activity = act;
		filepath = fpath;
		filename = fname;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With no names the array is not reallocated and keeps whatever an earlier instance left
		// in it.
		if(filename.length > 0){
			check_box_state = new int[filename.length];
		
			for (int k = 0; k < filename.length; k++) {
				check_box_state[k] = 0;
			}
		}
	}

	@Override
	public int getCount() {
		// Row count comes from the path array, so the name array must have the same length for
		// getView to index it.
		return filepath.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.gridview_item, null);
		TextView text = (TextView) vi.findViewById(R.id.text);
		ImageView image = (ImageView) vi.findViewById(R.id.image);
		// Kept in a field, so it refers to the box of the most recently bound cell; refresh_view
		// works on that box.
		chk_del = (CheckBox) vi.findViewById(R.id.chk_del);

		// the tag carries the row index for the checked-change listener
		chk_del.setTag(position);
		// a recycled box shows this row's stored state, not the old row's tick
		chk_del.setChecked(check_box_state[position] == 1);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent view_image = new Intent(activity, ViewImage.class);
				
				view_image.putExtra("filepath", SavedCard.FilePathStrings);
				view_image.putExtra("filename", SavedCard.FileNameStrings);
				view_image.putExtra("position", position);
				view_image.putExtra("ConfirmationCode",SavedCard.pin_ConfirmationCode);
				view_image.putExtra("ProviderResponse", SavedCard.pin_ProviderResponse);
				view_image.putExtra("TopUpAmount",SavedCard.pin_TopUpAmount);
				
				view_image.putExtra("activity", SavedCard.data_intent);
				
				activity.startActivity(view_image);
				activity.finish();
			}

		});

		chk_del.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// The tag, not the captured position, names the row, so a recycled box reports the
				// row it is currently bound to.
				pos = (Integer) buttonView.getTag();
				if (buttonView.isChecked() == false) {
					
					check_box_state[pos] = 0;
					Log.e("check_box_state",String.valueOf(check_box_state[pos]));
					notifyDataSetChanged();
				} else {
					
					check_box_state[pos] = 1;
					Log.e("box_state_check_",String.valueOf(check_box_state[pos]));
					notifyDataSetChanged();
				}

				notifyDataSetChanged();
			}
		});

		name = filename[position];
		// Example: "card.jpg" gives 4 and the label becomes "card"; ".nomedia" gives 0, which
		// fails the check, so the name is shown whole.
		pos = name.lastIndexOf(".");
		if(pos > 0)
			name = name.substring(0, pos);
		
		Log.e("filename",""+name);
		text.setText(name);
		// Remembered so resizeBitmap works on the file of the last bound row.
		path =  filepath[position];
		Bitmap bmp = BitmapFactory
				.decodeFile(filepath[position]);
		
		image.setImageBitmap(bmp);
		return vi;
		
	}

	@SuppressLint("NewApi")
	public Bitmap resizeBitmap(int targetW, int targetH) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight, so the image size is known before
		// any pixels are read.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		int scaleFactor = 1;
		if ((targetW > 0) && (targetH > 0)) {
			// Example: a 2000x1500 photo and a 500x500 target give min(4, 3) = 3 as the sample
			// size for the second decode.
			scaleFactor = Math.min(photoW / targetW, photoH / targetH);
		}
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;
		return BitmapFactory.decodeFile(path, bmOptions);
	}

	static int[] getBox() {
		return check_box_state;
	}

	void deleterow(String file_name) {

		// ArrayUtils.removeElement returns a new array without the first matching entry, or the
		// same contents when the name is absent.
		filename = ArrayUtils.removeElement(filename,
				file_name);
		Log.e("filename",""+file_name);

		notifyDataSetChanged();
	}

	void deleterow_path(String file_path) {

		filepath = ArrayUtils.removeElement(filepath,
				file_path);
		Log.e("filepat",""+file_path);

		notifyDataSetChanged();
	}

	void refresh_view(int len) {
		
		if(filename.length > 0){
			// A fresh all-zero array sized by the path array.
			check_box_state =new int[filepath.length];
	        Log.e("filepath.length",String.valueOf(filepath.length));
			
			// Each pass retags and unticks the single box held in chk_del.
			for(int k = 0 ; k < filename.length;k++)
			 {
				 chk_del.setTag(k); 
				 chk_del.setChecked(false);
				 notifyDataSetChanged();
				
			 }
		}
	}
}
