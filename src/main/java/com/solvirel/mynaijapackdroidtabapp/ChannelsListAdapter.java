/*
 * Renders each subscribed channel as a row with its name and logo for the channel list. All rows
 * load their logos through one ImageLoader created with the adapter.
 */
package com.solvirel.mynaijapackdroidtabapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvirel.mynaijapackdroidtabapp.dto.ChannelDTO;
import com.solvirel.mynaijapackdroidtabapp.util.ImageLoader;

import java.util.List;

public class ChannelsListAdapter extends ArrayAdapter<ChannelDTO> {
	private LayoutInflater vi;
	private ImageLoader imageLoader;
    /**
     * Rows are built by the getView override below. The resource id given to ArrayAdapter is
     * therefore not what inflates them.
     */
    public ChannelsListAdapter(Context context, int textViewResourceId, List<ChannelDTO> objects) {
            super(context, textViewResourceId, objects);
            imageLoader=new ImageLoader(context);
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            ChannelDTO item = getItem(position);
            
            // A recycled row is reused as is, and only its text and image are set again. Both must
            // be set on every call, or a row would show the previous channel's data.
            if (v == null) {
            	// Inflating with a null parent drops the root's layout parameters from the XML, so
            	// the list applies its own defaults.
            	v = vi.inflate(R.layout.channel_list_item, null);
            }
            TextView tt = (TextView) v.findViewById(R.id.channel_name);
            ImageView iv = (ImageView) v.findViewById(R.id.channel_logo);
            
            tt.setText(item.getChannelName());
            // The logo URL and target view go to the shared loader, which fills the image view.
            imageLoader.DisplayImage(item.getChannelHDLogoURL(), iv);
            
            return v;
    }

}
