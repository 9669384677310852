/*
 * Checks the how-to screen. The pager must hold nine pages, moving the circle indicator must move
 * the pager, and the back button must finish the activity. A page is identified by its caption
 * together with the resource id its image was created from.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuidesActivityTest extends AppTesting {

    /**
     * Only pages the pager has attached as children are read, so this sees the current page and
     * its neighbours, not all nine. Each page is described as its caption, a space, then its
     * image's resource id.
     */
    Set<String> pages(ViewPager pager) {
        Set<String> pages = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ImageView image = page.findViewById(R.id.imgGuide);
            pages.add(((TextView) page.findViewById(R.id.tvGuide)).getText() + " "
                    + shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        return pages;
    }

    @Test
    public void nineCaptionedPagesFollowTheIndicatorAndBackCloses() {
        GuidesActivity howTo = Robolectric.buildActivity(GuidesActivity.class).setup().get();
        ViewPager pager = howTo.findViewById(R.id.pagerViewGetStart);
        assertEquals(9, pager.getAdapter().getCount());
        assertTrue(pages(pager).contains("How to: Basics " + R.drawable.g001));

        CirclePageIndicator indicator = howTo.findViewById(R.id.pageIndicatorGetStart);
        // Jumps to the last page, index 8. runTasks lets the pager attach that page so pages() can
        // find it.
        indicator.setCurrentItem(8);
        runTasks();
        assertEquals(8, pager.getCurrentItem());
        assertTrue(pages(pager).contains("Meditations " + R.drawable.g009));

        howTo.findViewById(R.id.ibtnBack).performClick();
        assertTrue(howTo.isFinishing());
    }
}
