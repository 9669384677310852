/*
 * Drives SoundsActivity after a first launch has filled the tables. Each test opens the screen,
 * lays out its list rows and taps them. A tapped row can do one of three things: start
 * PlayerActivity with the chosen file's name saved in default preferences, offer a chooser when
 * the row has several files, or open the download dialog for files not yet on storage and play
 * once they arrive. The helpers read the started screen, the download fragment found by its tag,
 * and the number of receivers registered for download completion, which shows whether the screen
 * still listens.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SoundsActivityTest extends AppTesting {

    ActivityController<SoundsActivity> screen;
    SoundsActivity sounds;
    ListView list;

    @Before
    public void openMeditations() throws Exception {
        firstLaunch();
        // Clears the screens started during first launch, so getNextStartedActivity below sees
        // only what this screen starts.
        shadowOf(app()).clearNextStartedActivities();
        screen = Robolectric.buildActivity(SoundsActivity.class).setup();
        sounds = screen.get();
        list = sounds.findViewById(R.id.listviewSong);
        // The list gets no real layout pass here; populateItems creates its rows as children so
        // getChildAt can reach them.
        shadowOf(list).populateItems();
    }

    void tapRow(int position) {
        list.getChildAt(position).performClick();
        // Runs the work the click posted before the test checks its result.
        runTasks();
    }

    String playing() {
        assertEquals(PlayerActivity.class.getName(), shadowOf(sounds).getNextStartedActivity().getComponent().getClassName());
        return PreferenceManager.getDefaultSharedPreferences(app())
                .getString(app().getString(R.string.pref_current_audio_file_saved_name), null);
    }

    int completionReceivers() {
        return shadowOf(app()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size();
    }

    DialogFragment download() {
        // Returns null once the dialog fragment has been dismissed and removed.
        return (DialogFragment) sounds.getFragmentManager().findFragmentByTag("fm_download");
    }

    @Test
    public void tapPlaysOneFileOffersAChooserOrDownloadsFirst() throws Exception {
        // The current guide has three detail rows. Going by the files they play or fetch, row 0
        // has ox_audio_1, row 1 has ox_audio_2 and ox_audio_3, and row 2 has ox_audio_4.
        assertEquals(3, list.getCount());
        assertEquals("Morning breath", ((TextView) list.getChildAt(0).findViewById(R.id.tvSongTitle)).getText().toString());
        for (int i = 1; i <= 3; i++) {
            store("ox_audio_" + i + ".wav");
        }
        tapRow(0);
        assertEquals("ox_audio_1.wav", playing());

        // Row 1's two files bring up a chooser, and item 1 picks the second file, ox_audio_3.
        tapRow(1);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(1);
        assertEquals("ox_audio_3.wav", playing());

        // ox_audio_4 was not stored, so row 2 opens the download dialog first and plays only after
        // download 0 completes.
        tapRow(2);
        assertTrue(download().getShowsDialog());
        completeDownload(0);
        assertEquals("ox_audio_4.wav", playing());

        // Offline, even a row whose file is already on storage shows the no-network dialog and
        // starts no player.
        online(false);
        tapRow(0);
        assertEquals(app().getString(R.string.msg_no_network_first_time), dialogText(R.id.tvMessage));
        assertNull(shadowOf(sounds).getNextStartedActivity());
    }

    @Test
    public void guidesButtonPicksAnotherGuideAndTheListReloads() {
        sounds.findViewById(R.id.ibtnSelectGuides).performClick();
        Intent pick = shadowOf(sounds).getNextStartedActivityForResult().intent;
        assertEquals(GuidesListActivity.class.getName(), pick.getComponent().getClassName());
        // A new guide id and name are written to preferences before RESULT_OK is delivered. The
        // list then reloads for guide 2, which has one row, and the title follows the name.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt(app().getString(R.string.pref_current_guide_id), 2)
                .putString(app().getString(R.string.pref_current_guide_name), "Deep sleep").commit();
        shadowOf(sounds).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Deep sleep", ((TextView) sounds.findViewById(R.id.tvActivityTitle)).getText().toString());
    }

    boolean showsShowcase(Activity activity) {
        // Scans the content view's direct children for a visible ShowcaseView.
        ViewGroup decor = activity.findViewById(android.R.id.content);
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof ShowcaseView && child.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showcaseShowsUntilBackIsPressed() {
        assertTrue(showsShowcase(sounds));
        sounds.onBackPressed();
        assertTrue(sounds.isFinishing());
        // After back, a newly built screen does not show the showcase again.
        assertFalse(showsShowcase(Robolectric.buildActivity(SoundsActivity.class).setup().get()));
    }

    @Test
    public void downloadDialogFetchesMissingFilesInOrderAndIgnoresBack() throws Exception {
        tapRow(1);
        TextView status = download().getDialog().findViewById(R.id.tvDownloadStatus);
        // The first status line names the row's title only; the count and percent appear once the
        // first of two downloads is polled.
        assertEquals("Update and verify data Box breathing", status.getText().toString());
        waitFor(() -> "Preparing content Box breathing 1/2 (0%)".equals(status.getText().toString()));
        assertTrue(shadowOf(request(0)).getUri().toString().endsWith("/ox_audio_2.wav"));

        // Back on the dialog only shows a toast, and the dialog stays open.
        download().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app().getString(R.string.msg_only_verify_first_time), ShadowToast.getTextOfLatestToast());
        assertTrue(download().getDialog().isShowing());

        completeDownload(0);
        // Pausing and resuming during a download must leave exactly one completion receiver rather
        // than registering a second.
        screen.pause().resume();
        assertEquals(1, completionReceivers());
        assertTrue(shadowOf(request(1)).getUri().toString().endsWith("/ox_audio_3.wav"));
        waitFor(() -> "Preparing content Box breathing 2/2 (0%)".equals(status.getText().toString()));
        completeDownload(1);
        // After the last file the dialog closes, the receiver is unregistered, and the chooser for
        // the row's two files opens.
        assertNull(download());
        assertEquals(0, completionReceivers());
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void failedDownloadClosesTheDialogWithAToast() throws Exception {
        tapRow(2);
        // The file is marked failed before its completion is broadcast, so the screen must treat
        // that completion as a failure.
        progress(0, DownloadManager.STATUS_FAILED, 0, 0);
        // The completion of a failed download is no success.
        broadcastCompletion(0);
        // Once the dialog is gone, there must be no second request, a failure toast, and no
        // started player.
        waitFor(() -> download() == null);
        assertNull(request(1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Preparing content failed"));
        assertNull(shadowOf(sounds).getNextStartedActivity());
    }
}
