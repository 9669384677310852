/*
 * Drives MainActivity through Robolectric, both from a fresh install and from later launches. It
 * checks the tables and stored data version the activity loads, the dialogs it shows, the download
 * status line and which screen it starts next. Each test builds its own activity, and many reuse
 * firstLaunch() to reach the state after the first load. Two tests point the data root system
 * property at a temporary folder, which the @After method clears. Downloads are advanced by hand
 * through the progress, completion and request helpers, so each step's text can be checked before
 * the next file starts.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTesting {

    /**
     * Runs after every test, whether or not that test set the property, so a temporary data folder
     * chosen in one test does not carry into the next.
     */
    @After
    public void serveStandInData() {
        System.clearProperty("oxizen.data.root");
    }

    @Test
    public void firstLaunchOnlineFillsTablesThenDownloadsMissingFilesOneByOneAndOpensHome() throws Exception {
        MainActivity main = firstLaunch();
        // A first load online fills the guide, detail and audio tables and stores data version 1.
        assertEquals(2, rows("tb_guides"));
        assertEquals(4, rows("tb_guide_details"));
        assertEquals(5, rows("tb_audio_files"));
        assertEquals(1, pref(R.string.pref_app_local_data_version));

        click(R.id.btnYes);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llDownloadInfo).getVisibility());
        TextView status = main.findViewById(R.id.tvDownloadStatus);
        // Files go one at a time. For id 0 the line must read 1/5 (0%) and no screen may have
        // started yet; only then is download 0 completed, which lets file 2 begin.
        for (long id = 0; id < 5; id++) {
            String shown = "Updating data package " + (id + 1) + "/5 (0%)";
            waitFor(() -> shown.equals(status.getText().toString()));
            assertNull(shadowOf(main).getNextStartedActivity());
            completeDownload(id);
        }
        // The last file is on storage under its saved name, and only now, with all five done, is
        // HomeActivity started.
        assertTrue(stored("ox_audio_5.wav").exists());
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchAnsweredNoOpensHome() throws Exception {
        MainActivity main = firstLaunch();
        // Declining the download fetches no file and goes straight to HomeActivity.
        click(R.id.btnNo);
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void askDialogRecreatedOnRotationStillTakesItsAnswer() throws Exception {
        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).setup();
        // The version check runs asynchronously, so the test waits for the ask-download text
        // before recreating the activity.
        waitFor(() -> app().getString(R.string.msg_ask_download).equals(dialogText(R.id.tvMessage)));
        // No data server for the recreated screen's own version check: only the restored dialog shows.
        System.setProperty("oxizen.data.root", Files.createTempDirectory("data-server").toString());
        MainActivity main = launch.recreate().get();
        // The dialog is looked up by its fragment tag on the recreated activity. Pressing No on it
        // must still start HomeActivity from the new activity, so the restored fragment has to
        // answer to the new screen.
        DialogFragment ask = (DialogFragment) main.getFragmentManager().findFragmentByTag("fm_alert_custom_dialog");
        ask.getDialog().findViewById(R.id.btnNo).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchOfflineShowsNoNetworkUntilOkFindsTheNetwork() throws Exception {
        online(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no network on first launch, the dialog shows the first-time no-network text and its
        // icon.
        assertEquals(app().getString(R.string.msg_no_network_first_time), dialogText(R.id.tvMessage));
        ImageView icon = dialog().findViewById(R.id.imgMessageIcon);
        assertEquals(R.drawable.icon_no_network, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // OK while still offline only brings the same message back.
        click(R.id.btnOk);
        assertEquals(app().getString(R.string.msg_no_network_first_time), dialogText(R.id.tvMessage));

        online(true);
        // Once online, the same OK button retries the load, which fills the audio table and moves
        // on to the ask-download dialog.
        click(R.id.btnOk);
        waitFor(() -> app().getString(R.string.msg_ask_download).equals(dialogText(R.id.tvMessage)));
        assertEquals(5, rows("tb_audio_files"));
    }

    @Test
    public void laterLaunchWithNewerServerVersionReloadsAllDataOnYes() throws Exception {
        firstLaunch();
        // Builds a data root with an oxizen_sbt folder. The details and audio lists are copied
        // from the default files, while the version file says 2 and the guides file holds only
        // guide 2.
        File root = Files.createTempDirectory("data-server").toFile();
        File sbt = new File(root, "oxizen_sbt");
        sbt.mkdirs();
        for (String name : new String[]{"oxizen_guide_details.json", "oxizen_audio_files.json"}) {
            Files.copy(new File("stubs/data-server/oxizen_sbt/" + name).toPath(), new File(sbt, name).toPath());
        }
        Files.writeString(new File(sbt, "oxizen_data_version.json").toPath(), "{\"data_version\": [{\"ver_number\": 2}]}");
        Files.writeString(new File(sbt, "oxizen_guides.json").toPath(),
                "{\"guides\": [{\"g_id\": 2, \"g_name\": \"Deep sleep\", \"g_desc\": \"Rest\", \"g_icon_url\": \"none\"}]}");
        System.setProperty("oxizen.data.root", root.getPath());

        Robolectric.buildActivity(MainActivity.class).setup();
        // Server version 2 against stored version 1 brings up the update prompt.
        waitFor(() -> app().getString(R.string.msg_update_data).equals(dialogText(R.id.tvMessage)));
        click(R.id.btnYes);
        waitFor(() -> app().getString(R.string.msg_ask_download).equals(dialogText(R.id.tvMessage)));
        // Yes replaces the data rather than appending to it: the guide table drops from 2 rows to
        // the server's 1, the audio table still has 5, and the stored version becomes 2.
        assertEquals(1, rows("tb_guides"));
        assertEquals(5, rows("tb_audio_files"));
        assertEquals(2, pref(R.string.pref_app_local_data_version));
    }

    @Test
    public void laterLaunchWithSameVersionFindsNoMissingFileAndOpensHome() throws Exception {
        firstLaunch();
        // With all five files already on storage, the same-version check finds nothing to fetch.
        for (int i = 1; i <= 5; i++) {
            store("ox_audio_" + i + ".wav");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // That check finishes asynchronously, so the test waits for finish() before looking for
        // the started screen.
        waitFor(main::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchOfflineOpensHomeAtOnce() throws Exception {
        firstLaunch();
        online(false);
        // Offline with data already loaded, the activity does not wait on the network:
        // HomeActivity is started and the activity is finishing as soon as setup() returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void downloadProgressCodesShowTheirStatusAndAFailureStopsPolling() throws Exception {
        MainActivity main = firstLaunch();
        click(R.id.btnYes);
        TextView status = main.findViewById(R.id.tvDownloadStatus);

        // The host reads every size as 0: a running download with no known total yet. Two
        // polls after the change show that the polling goes on.
        progress(0, DownloadManager.STATUS_RUNNING, 0, 0);
        for (int poll = 0; poll < 2; poll++) {
            // Blanking the text first means a match can only come from a fresh poll rewriting it,
            // not from text left by the previous poll.
            status.setText("");
            waitFor(() -> "Updating data package 1/5 (0%)".equals(status.getText().toString()));
        }
        // Pending and paused post without pause: running again lets the looper catch up.
        progress(0, DownloadManager.STATUS_PENDING, 0, 0);
        // Pending shows its waiting text with no file count.
        waitFor(() -> "Waiting to update data".equals(status.getText().toString()));
        progress(0, DownloadManager.STATUS_RUNNING, 0, 0);
        waitFor(() -> status.getText().toString().startsWith("Updating"));
        progress(0, DownloadManager.STATUS_PAUSED, 0, 0);
        waitFor(() -> status.getText().toString().startsWith("Update data paused"));

        progress(0, DownloadManager.STATUS_FAILED, 0, 0);
        // The completion of a failed download starts no next file.
        broadcastCompletion(0);
        // A failed file ends the screen without requesting the next file.
        waitFor(main::isFinishing);
        assertNull(request(1));
        // Sleeping and idling once more gives any late poll time to post. The count below then
        // shows the failure was reported by exactly one toast.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Update data failed"));
    }
}
