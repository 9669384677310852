package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.welnetia.media.naturesound.meditation.breathlite.data.OxizenDataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import dataserver.DataServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the looper wait, the device's part of a download, the network switch and
 * the first launch that fills the database from the stand-in data server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTesting {

    @Before
    public void startDataServer() throws Exception {
        DataServer.start();
    }

    /**
     * The app's download pollers end only once they read their download as done or failed, and the
     * host's downloads are shared by every test: each is marked done, and read so, before the next.
     */
    @After
    public void endDownloads() throws InterruptedException {
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        for (long id = 0; id < shadowOf(dm).getRequestCount(); id++) {
            shadowOf(request(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        if (shadowOf(dm).getRequestCount() > 0) {
            Thread.sleep(3000);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper's due tasks, a bounded number, since the app's pollers can post without pause. */
    static void runTasks() {
        ShadowLooper looper = shadowOf(getMainLooper());
        for (int task = 0; task < 10000 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            runTasks();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Launches MainActivity as the launcher does and waits for the first load to ask to download. */
    static MainActivity firstLaunch() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        waitFor(() -> app().getString(R.string.msg_ask_download).equals(dialogText(R.id.tvMessage)));
        return main;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(int id) {
        Dialog dialog = dialog();
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    static void click(int id) {
        View view = dialog().findViewById(id);
        view.performClick();
        runTasks();
    }

    static void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    static long rows(String table) {
        return DatabaseUtils.queryNumEntries(new OxizenDataHelper(app()).getReadableDatabase(), table);
    }

    static int pref(int key) {
        return PreferenceManager.getDefaultSharedPreferences(app()).getInt(app().getString(key), -1);
    }

    static File stored(String savedName) {
        return new File(Environment.getExternalStorageDirectory(), ".sys_oxizen/" + savedName);
    }

    /** Puts a stand-in audio file on storage, as a finished download leaves it. */
    static void store(String savedName) throws Exception {
        File file = stored(savedName);
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/data-server/oxizen_sbt/audio/" + savedName).toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    static DownloadManager.Request request(long id) {
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(dm).getRequest(id);
    }

    static void progress(long id, int status, long soFar, long total) {
        shadowOf(request(id)).setStatus(status);
        shadowOf(request(id)).setBytesSoFar(soFar);
        shadowOf(request(id)).setTotalSize(total);
    }

    /** The device's part of a download: fetch the file to its destination, mark it done, broadcast. */
    static void completeDownload(long id) throws Exception {
        DownloadManager.Request request = request(id);
        File destination = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        broadcastCompletion(id);
        runTasks();
    }

    /** The device broadcasts the end of a download, failed or not. */
    static void broadcastCompletion(long id) {
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }
}
