/*
 * Drives the home screen after a first launch. It covers today's tip and its play button, the menu
 * rows, the share, rate, upgrade and new-app prompts, the prompts tied to launch counts, the
 * double back to exit, and the tip icon cycle. home() writes a launch count into preferences
 * before building the activity, which is how each test picks which prompt appears. tap() and
 * click() both run posted tasks, so dialogs and started activities can be seen by the asserts that
 * follow.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTesting {

    @Before
    public void loadData() throws Exception {
        firstLaunch();
        // Intents from the first launch are dropped so started() reads only those this test
        // causes.
        shadowOf(app()).clearNextStartedActivities();
    }

    HomeActivity home(int launchNumber) {
        // commit writes synchronously, so the count is stored before the activity's creation reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt(app().getString(R.string.pref_app_launch_number), launchNumber).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runTasks();
        return home;
    }

    void tap(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        runTasks();
    }

    String started(HomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        // Store links carry their target as the intent's data, while in-app screens carry a
        // component instead.
        return next.getData() != null ? next.getData().toString() : next.getComponent().getClassName();
    }

    Fragment shown(HomeActivity home, String tag) {
        return home.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void todaysTipShowsADetailAndPlayDownloadsOrPlays() throws Exception {
        HomeActivity home = home(1);
        TextView title = home.findViewById(R.id.tvTodayTitle);
        assertEquals("Tip: " + home.randomDetailsTitle, title.getText().toString());
        assertFalse(((TextView) home.findViewById(R.id.tvTodayDesc)).getText().toString().isEmpty());
        assertTrue(((ImageView) home.findViewById(R.id.imgTodayIcon)).getDrawable() != null);

        // The tip's file is not on storage yet, so play offers to download it.
        tap(home, R.id.ibtnPlayToday);
        assertTrue(shown(home, "fm_download") instanceof DownloadAudioFileDialog);

        // Offline, the same tap shows the message that the first download needs a network.
        online(false);
        tap(home, R.id.ibtnPlayToday);
        assertEquals(app().getString(R.string.msg_no_network_first_time), dialogText(R.id.tvMessage));

        // Once the file is on storage, play needs no network. It opens the player and saves that
        // file's name as the current one.
        store(home.randomfileSavedName);
        tap(home, R.id.ibtnPlayToday);
        assertEquals(PlayerActivity.class.getName(), started(home));
        assertEquals(home.randomfileSavedName, PreferenceManager.getDefaultSharedPreferences(app())
                .getString(app().getString(R.string.pref_current_audio_file_saved_name), null));
    }

    @Test
    public void noNetworkDialogRecreatedOnRotationStillCloses() {
        // The activity is built without home(), so this test keeps whatever launch count the first
        // launch stored.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        online(false);
        tap(screen.get(), R.id.ibtnPlayToday);
        // Recreation rebuilds the dialog fragment from saved state, and its OK button must still
        // remove it.
        HomeActivity home = screen.recreate().get();
        DialogFragment info = (DialogFragment) shown(home, "fm_info_custom_dialog");
        info.getDialog().findViewById(R.id.btnOk).performClick();
        runTasks();
        assertNull(shown(home, "fm_info_custom_dialog"));
    }

    @Test
    public void rowsOpenMeditationsHowToAndTheStoreFromHome() {
        HomeActivity home = home(1);
        tap(home, R.id.rlListMeditations);
        assertEquals(SoundsActivity.class.getName(), started(home));
        tap(home, R.id.rlHowTo);
        assertEquals(GuidesActivity.class.getName(), started(home));
        tap(home, R.id.rlStore);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(GuidesListActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(1, store.getIntExtra(app().getString(R.string.starting_from_home), 0));
    }

    @Test
    public void shareAndInvitePostThroughFacebook() {
        HomeActivity home = home(1);
        tap(home, R.id.ibtnShare);
        click(R.id.btnShare);
        tap(home, R.id.ibtnShare);
        click(R.id.btnInvite);
        // Each tap logs once under the Facebook tag, so index 0 is the share and index 1 the
        // invite.
        assertEquals("share: Oxizen | Keep calm and let your mind free... | https://play.google.com/store/apps/details?id="
                + app().getPackageName(), ShadowLog.getLogsForTag("Facebook").get(0).msg);
        assertEquals("invite: https://fb.me/APP_LINK_ID | https://files.example/icon_task_rate.png",
                ShadowLog.getLogsForTag("Facebook").get(1).msg);
    }

    @Test
    public void rateUpgradeAndNewAppOpenTheirStorePages() {
        // Each market link gets an activity that resolves it, so the app can start it.
        for (String id : new String[]{app().getPackageName(), "com.example.media.naturesound.meditation", "com.apptakeaway.rainy"}) {
            ResolveInfo store = new ResolveInfo();
            store.activityInfo = new ActivityInfo();
            store.activityInfo.packageName = "store";
            store.activityInfo.name = "Store";
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)), store);
        }
        HomeActivity home = home(1);
        tap(home, R.id.ibtnRate);
        click(R.id.btnRate);
        assertEquals("market://details?id=" + app().getPackageName(), started(home));
        tap(home, R.id.ibtnUpgrade);
        click(R.id.btnUpgrade);
        assertEquals("market://details?id=com.example.media.naturesound.meditation", started(home));

        // Launch 3 shows the new-app prompt on its own, so its button can be clicked without a tap
        // first.
        home = home(3);
        click(R.id.btnNewApp);
        assertEquals("market://details?id=com.apptakeaway.rainy", started(home));
        // Leaving for the new app also finishes home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void launchCountsShowTheirPromptAndEightyStartsAgain() {
        // New app shows at launches 3 and 20, rate at 10, and upgrade at 30 and 80. Launch 31
        // shows none of them.
        assertTrue(shown(home(3), "fm_newapp") instanceof NewAppDialog);
        assertTrue(shown(home(10), "fm_rate") instanceof RateDialog);
        assertTrue(shown(home(20), "fm_newapp") instanceof NewAppDialog);
        assertTrue(shown(home(30), "fm_upgrade") instanceof UpgradeDialog);
        HomeActivity quiet = home(31);
        assertNull(shown(quiet, "fm_newapp"));
        assertNull(shown(quiet, "fm_rate"));
        assertNull(shown(quiet, "fm_upgrade"));
        assertTrue(shown(home(80), "fm_upgrade") instanceof UpgradeDialog);
        // After launch 80 the stored count reads 0, so the cycle of prompts starts over.
        assertEquals(0, pref(R.string.pref_app_launch_number));
    }

    @Test
    public void secondBackWithinTenSecondsCloses() {
        HomeActivity home = home(1);
        // The first press only shows a toast.
        home.onBackPressed();
        assertEquals(app().getString(R.string.info_back_to_exits), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // After 10 seconds the earlier press has lapsed, so this press counts as a first one
        // again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // 9 seconds falls within the window, so this second press finishes the activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void changeIconStepsToTheNextGuyAndWrapsFromNineToOne() {
        HomeActivity home = home(1);
        ImageView icon = home.findViewById(R.id.imgTodayIcon);
        // changeIcon takes the current icon number and shows the next one: 8 shows img_guy_09 and
        // stores 9.
        home.changeIcon(8);
        assertEquals(R.drawable.img_guy_09, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(9, pref(R.string.pref_current_icon_id));
        // From 9 it wraps around: img_guy_01 is shown and 1 is stored.
        home.changeIcon(9);
        assertEquals(R.drawable.img_guy_01, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(1, pref(R.string.pref_current_icon_id));
    }
}
