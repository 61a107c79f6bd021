/*
 * Feeds the DVR grid with one cell per entry of the list it is given, showing name, description
 * and logo. The adapter keeps the caller's list object, not a copy. Changes made through that list
 * show up the next time the grid asks for its count and cells. The DVR screen indexes the same
 * list by position when a cell is tapped.
 */
package com.solvirel.mynaijapackdroidtabapp;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvirel.mynaijapackdroidtabapp.dto.DVRDTO;
import com.solvirel.mynaijapackdroidtabapp.util.ImageLoader;

import java.util.ArrayList;

public class DVRListingAdapter  extends BaseAdapter{

	private Context context;
	ArrayList<DVRDTO> dvrList;
	private ImageLoader imageLoader;
	/**
	 * dvrList must be non-null, since its size is read in this constructor and in getCount.
	 */
	public DVRListingAdapter(Context context, ArrayList<DVRDTO> dvrList) {
		
		this.context = context;
		this.dvrList = dvrList;
		imageLoader=new ImageLoader(context);
		Log.i("DVRListingAdapter::DVRListingAdapter()", "Initializing with list of size " + dvrList.size());
	}

	@Override
	public int getCount() {
		Log.i("DVRListingAdapter::getCount()", " count is " + dvrList.size());
		// The count is the list size, so a list of 3 gives positions 0 to 2 for getView.
		return dvrList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("DVRListingAdapter::DVRListingAdapter()", " Called..");
		// The inflater is looked up from the Context on each call.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View gridView;
		
		if (convertView == null) {
			gridView = new View(context);
		}
		
		// a new item view is inflated on every call; convertView is not reused
		gridView = inflater.inflate(R.layout.channel_dvr_item, null);
		// A null entry still gets an inflated cell, which keeps the layout's default text and has
		// no logo loaded.
		final DVRDTO dvrItem = dvrList.get(position);

		if(null == dvrItem){
			Log.i("DVRListingAdapter::getView():: Error null DVR Item", "for position" + position);
		}
		else{
			
			Log.i("DVRListingAdapter::DVRListingAdapter()", " Name " + dvrList.get(position).getDvrName());
			
			// set DVR name
			TextView textViewDvrName = (TextView) gridView
					.findViewById(R.id.dvr_name);
			// The entry is fetched from the list again for each field; it is the same object as
			// dvrItem.
			textViewDvrName.setText(dvrList.get(position).getDvrName());
			
			Log.i("DVRListingAdapter::DVRListingAdapter()", " Description " + dvrList.get(position).getDvrDescription());
			// set DVR description
			TextView textViewDvrDesc = (TextView) gridView
					.findViewById(R.id.dvr_description);
			textViewDvrDesc.setText(dvrList.get(position).getDvrDescription());
			
			Log.i("DVRListingAdapter::DVRListingAdapter()", " LogoURL " + dvrList.get(position).getDvrHDLogoURL());
			// set DVR logo image
			ImageView dvrLogo = (ImageView) gridView
					.findViewById(R.id.dvr_logo);
			// The logo URL and view go to the shared ImageLoader, which fills the image.
			imageLoader.DisplayImage(dvrList.get(position).getDvrHDLogoURL(), dvrLogo);
							
			
		}
		
		return gridView;
	}


}
