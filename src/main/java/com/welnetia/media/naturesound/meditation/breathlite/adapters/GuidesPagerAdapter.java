/*
 * Supplies a ViewPager with a fixed number of how-to pages. Each page is built fresh, and its
 * index is its only argument.
 */
package com.welnetia.media.naturesound.meditation.breathlite.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welnetia.media.naturesound.meditation.breathlite.GuidesFragment;

/**
 * The nine how-to pages. Page n is a GuidesFragment whose "arg_img_resouce_pos" argument is n.
 */
public class GuidesPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Valid positions are 0 to 8, and getItem builds any of them on demand.
	 */
	static final int PAGE_COUNT = 9;
	
	public GuidesPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int position) {
		GuidesFragment fragment = new GuidesFragment();
		Bundle args = new Bundle();
		// The position goes into the fragment's arguments, so it survives if the fragment is
		// recreated.
		args.putInt("arg_img_resouce_pos", position);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
