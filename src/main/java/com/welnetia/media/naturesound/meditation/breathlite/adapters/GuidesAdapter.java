/*
 * Fills a list view with one row per Guides entry, showing the guide's icon tinted dark blue and
 * its name and description in the given typeface. getView inflates a row layout only when the list
 * view offers no recycled row. It keeps that row's child views in a ViewHolder stored as the row's
 * tag, so later binds skip the view lookups. Tapping a row hands that guide's id, name and icon
 * URL to the listener from setGuidesAdapterListener, which has to be set before any row is tapped.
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
import com.welnetia.media.naturesound.meditation.breathlite.bo.Guides;
import com.welnetia.media.naturesound.meditation.breathlite.utils.ImageLoader;

import java.util.List;

public class GuidesAdapter extends BaseAdapter {

	Context context;
	List<Guides> listGuides;
	Typeface typeChampagne;
	private LayoutInflater mInflater;
	ImageLoader imageLoader;
	GuidesAdapterListener listener;
	/**
	 * Tint for every icon through setColorFilter, parsed once per adapter instead of on each bind.
	 */
	final int colorMidnightBlue = Color.parseColor("#2c3e50");
	
	public void setGuidesAdapterListener(GuidesAdapterListener listener) {
		this.listener = listener;
	}
	
	public GuidesAdapter(Context context, List<Guides> listGuides, Typeface typeChampagne) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listGuides = listGuides;
		this.typeChampagne = typeChampagne;
		this.imageLoader = new ImageLoader(context);
	}
	
	@Override
	public int getCount() {
		// Both branches give the list's current size, so an empty list yields zero rows.
		return listGuides.size() > 0 ? listGuides.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		// Null comes back only when no list was given; positions from the list view stay below
		// getCount.
		return listGuides != null ? listGuides.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an id names a different guide once the list changes
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			
			// Inflate layout
			convertView = mInflater.inflate(R.layout.listview_item_guides, parent, false);
			
			holder = new ViewHolder();
			holder.rlGuide = (RelativeLayout) convertView.findViewById(R.id.rlGuide);
			holder.imgGuideIcon = (ImageView) convertView.findViewById(R.id.imgGuideIcon);
			holder.tvGuideName = (TextView) convertView.findViewById(R.id.tvGuideName);
			holder.tvGuideDesc = (TextView) convertView.findViewById(R.id.tvGuideDesc);
			
			convertView.setTag(holder);
		} else {
			
			// A recycled row always carries the ViewHolder attached when it was first inflated,
			// since the tag is set only in the branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Guides guide = listGuides.get(position);
		
		imageLoader.DisplayImage(guide.getG_icon_url(), holder.imgGuideIcon);
		holder.imgGuideIcon.setColorFilter(colorMidnightBlue);
		
		holder.tvGuideName.setText(guide.getG_name());
		holder.tvGuideName.setTypeface(typeChampagne);
		
		holder.tvGuideDesc.setText(guide.getG_desc());
		holder.tvGuideDesc.setTypeface(typeChampagne);
		
		// A fresh click listener is set on every bind, so a recycled row reports the guide now at
		// this position and not the one it showed before.
		holder.rlGuide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.selectedGuide(guide.getG_id(), guide.getG_name(), guide.getG_icon_url());
			}
		});
		
		return convertView;
	}
	
	public class ViewHolder {
		public RelativeLayout rlGuide;
		public ImageView imgGuideIcon;
		public TextView tvGuideName;
		public TextView tvGuideDesc;
	}
	
	public interface GuidesAdapterListener {
		void selectedGuide(int g_id, String g_name, String icon_url);
	}
}
