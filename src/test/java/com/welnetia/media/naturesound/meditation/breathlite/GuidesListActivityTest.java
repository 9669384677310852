/*
 * Tests the guide list in two modes. Opened from home with the starting_from_home extra, a choice
 * saves the guide to preferences, starts the sounds screen and finishes. Opened without that
 * extra, a choice returns RESULT_OK with the guide id, and back returns RESULT_CANCELED. Each test
 * runs after a first launch has filled the database.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuidesListActivityTest extends AppTesting {

    @Before
    public void loadData() throws Exception {
        firstLaunch();
        // Forgets the activities started during the first launch, so getNextStartedActivity sees
        // only this test's.
        shadowOf(app()).clearNextStartedActivities();
    }

    GuidesListActivity open(Intent intent) {
        GuidesListActivity store = Robolectric.buildActivity(GuidesListActivity.class, intent).setup().get();
        // Robolectric does not lay out list rows by itself. populateItems creates them so that
        // getChildAt returns real rows.
        shadowOf((ListView) store.findViewById(R.id.listviewGuides)).populateItems();
        return store;
    }

    ListView list(GuidesListActivity store) {
        return store.findViewById(R.id.listviewGuides);
    }

    @Test
    public void fromHomeListsGuidesWithIconsAndAChoiceOpensMeditations() throws Exception {
        GuidesListActivity store = open(new Intent(app(), GuidesListActivity.class)
                .putExtra(app().getString(R.string.starting_from_home), 1));
        // The first launch loaded two guides.
        assertEquals(2, list(store).getCount());
        ImageView icon = list(store).getChildAt(1).findViewById(R.id.imgGuideIcon);
        // The icon changes only once the image loader's fetch ends and posts back to the main
        // thread, so the test polls until a bitmap appears.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);

        list(store).getChildAt(1).performClick();
        // Row 1 is the guide with id 2, named Deep sleep.
        assertEquals(2, pref(R.string.pref_current_guide_id));
        assertEquals("Deep sleep", PreferenceManager.getDefaultSharedPreferences(app())
                .getString(app().getString(R.string.pref_current_guide_name), null));
        assertEquals(SoundsActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        assertTrue(store.isFinishing());
    }

    @Test
    public void forAResultAChoiceReturnsOkAndBackReturnsCanceled() {
        GuidesListActivity store = open(new Intent(app(), GuidesListActivity.class));
        list(store).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        // The default of 0 is not a valid guide id here, so a missing extra fails the check.
        assertEquals(1, shadowOf(store).getResultIntent().getIntExtra(app().getString(R.string.pref_current_guide_id), 0));

        store = open(new Intent(app(), GuidesListActivity.class));
        store.findViewById(R.id.ibtnBack).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        assertTrue(store.isFinishing());
    }
}
