/*
 * Fills a list view with one row per GuideDetails entry, showing its title and description in the
 * given typeface next to an arrow image tinted dark blue. Rows are reused through a ViewHolder
 * kept in each row's tag, so inflating and view lookups happen only for new rows. Tapping a row
 * passes its title and d_id to the listener from setSoundsAdapterListener, which has to be set
 * before any tap.
 */
package com.welnetia.media.naturesound.meditation.breathlite.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetia.media.naturesound.meditation.breathlite.R;
import com.welnetia.media.naturesound.meditation.breathlite.bo.GuideDetails;

import java.util.List;

public class SoundsAdapter extends BaseAdapter {

	Context context;
	List<GuideDetails> listGuideDetails;
	Typeface typeChampagne;
	private LayoutInflater mInflater;
	SoundsAdapterListener listener;
	/**
	 * Tint applied to the arrow image on each bind, parsed once per adapter.
	 */
	final int colorMidnightBlue = Color.parseColor("#2c3e50");
	
	public void setSoundsAdapterListener(SoundsAdapterListener listener) {
		this.listener = listener;
	}
	
	public SoundsAdapter(Context context, List<GuideDetails> listGuideDetails, Typeface typeChampagne) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context; 
		this.listGuideDetails = listGuideDetails;
		this.typeChampagne = typeChampagne;
	}
	
	@Override
	public int getCount() {
		// Both branches give the current list size; an empty list shows no rows.
		return listGuideDetails.size() > 0 ? listGuideDetails.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return listGuideDetails != null ? listGuideDetails.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they don't follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// The tag set in this branch is what the else branch reads back, so both have to use the
		// same ViewHolder type.
		if (convertView == null) {
			// Inflate layout
			convertView = mInflater.inflate(R.layout.listview_item_sound, parent, false);
			
			// Create holder
			holder = new ViewHolder();
			holder.rlSongTitle = (RelativeLayout) convertView.findViewById(R.id.rlSongTitle);
			holder.imgRightArrow = (ImageView) convertView.findViewById(R.id.imgRightArrow);
			holder.tvSongTitle = (TextView) convertView.findViewById(R.id.tvSongTitle);
			holder.tvSongDesc = (TextView) convertView.findViewById(R.id.tvSongDesc);
			
			convertView.setTag(holder);
		} else {
			
			// Reuse holder
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Bind data
		final GuideDetails guideDetails = listGuideDetails.get(position);
		
		holder.imgRightArrow.setColorFilter(colorMidnightBlue);
		
		holder.tvSongTitle.setText(guideDetails.getD_title());
		holder.tvSongTitle.setTypeface(typeChampagne);
		
		holder.tvSongDesc.setText(guideDetails.getD_desc());
		holder.tvSongDesc.setTypeface(typeChampagne);
		
		// Replaced on each bind so the captured guideDetails matches the item now shown in a
		// recycled row.
		holder.rlSongTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.playSong(guideDetails.getD_title(), guideDetails.getD_id());
			}
		});
		
		return convertView;
	}
	
	public class ViewHolder {
		public RelativeLayout rlSongTitle;
		public ImageView imgRightArrow;
		public TextView tvSongTitle;
		public TextView tvSongDesc;
	}
	
	public interface SoundsAdapterListener {
		void playSong(String songTitle, int d_id);
	}
}
