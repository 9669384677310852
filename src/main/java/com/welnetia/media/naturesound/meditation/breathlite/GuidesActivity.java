/*
 * Shows the guide pages in a swipeable pager with a page indicator, and closes on the back button.
 * onCreate sets the layout, attaches a GuidesPagerAdapter built on the support fragment manager to
 * the ViewPager, and then binds the indicator to that pager. The indicator is bound after the
 * adapter is set so that it can read the pages.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.welnetia.media.naturesound.meditation.breathlite.adapters.GuidesPagerAdapter;
import com.viewpagerindicator.PageIndicator;

public class GuidesActivity extends FragmentActivity {

    private ViewPager pagerViewGetStart;
    PageIndicator pageIndicatorGetStart;
    GuidesPagerAdapter guidesPagerAdapter;
    ImageButton ibtnBack;
    SharedPreferences sharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guides);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        pagerViewGetStart = (ViewPager) findViewById(R.id.pagerViewGetStart);
        pageIndicatorGetStart = (PageIndicator) findViewById(R.id.pageIndicatorGetStart);
        guidesPagerAdapter = new GuidesPagerAdapter(getSupportFragmentManager());
        pagerViewGetStart.setAdapter(guidesPagerAdapter);
        pageIndicatorGetStart.setViewPager(pagerViewGetStart);
        ibtnBack = (ImageButton) findViewById(R.id.ibtnBack);
        ibtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing returns to whichever activity started this one.
                finish();
            }
        });
    }
}
