/*
 * Downloads, one after another, the audio files of one details entry that are missing from local
 * storage, showing progress in a modal dialog and telling the listener when they have all arrived.
 * onCreateView reads the entry's file rows from the database and keeps only those absent under
 * .sys_oxizen. It then enqueues the first file through startDownloadFile, which hands the request
 * to DownloadManager in doDownload. startDownloadFile also starts a thread that polls
 * getDownloadedSizes every two seconds and posts view updates through handler. The receiver
 * advances fileIndex when the current request succeeds; after the last file it calls
 * downloadFilesComplete and dismisses.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetia.media.naturesound.meditation.breathlite.bo.AudioFiles;
import com.welnetia.media.naturesound.meditation.breathlite.data.OxizenDataHelper;
import com.welnetia.media.naturesound.meditation.breathlite.utils.Valid;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DownloadAudioFileDialog extends DialogFragment {

    /**
     * Called on the main thread from the receiver after the last missing file has downloaded, with
     * the D_TITLE and D_ID arguments.
     */
    public interface DownloadAudioFileDialogListener {
        void downloadFilesComplete(String detailsTitle, int detailsId);
    }

    Context context;

    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue for the file in progress; each new download replaces it, and both the
     * poller and the receiver query or compare against it.
     */
    private long downloadReferenceId;
    private ProgressBar pbDownloadStatus;
    private TextView tvDownloadStatus;
    private TextView tvDownloadInfo;

    /**
     * Bound to the thread that builds the fragment, normally the main thread, so runnables posted
     * from the polling thread run where views may be touched.
     */
    Handler handler = new Handler();

    /**
     * Local path of the current download as last reported by DownloadManager; each poll overwrites
     * it.
     */
    String currentFileDownload = "";

    int detailsId;
    String detailsTitle;
    List<AudioFiles> listDownloadFiles;
    String currentStatus;
    /**
     * totalFiles counts only the files that need downloading, and fileIndex is the zero-based
     * position of the one in progress, so the status shows fileIndex + 1 of totalFiles, e.g. 2/3
     * while the second of three runs.
     */
    int totalFiles;
    int fileIndex;

    DownloadAudioFileDialogListener listener;

    public void setDownloadAudioFileDialogListener(DownloadAudioFileDialogListener listener) {
        this.listener = listener;
    }

    public DownloadAudioFileDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_audio_file, container);
        context = view.getContext();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); // Remove Dialog Title Bar
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        tvDownloadStatus = (TextView) view.findViewById(R.id.tvDownloadStatus);
        tvDownloadInfo = (TextView) view.findViewById(R.id.tvDownloadInfo);
        pbDownloadStatus = (ProgressBar) view.findViewById(R.id.pbDownloadStatus);

        // The caller must supply D_ID, the details row whose files are fetched, and D_TITLE for
        // the status text.
        detailsId = this.getArguments().getInt("D_ID");
        detailsTitle = this.getArguments().getString("D_TITLE");

        tvDownloadStatus.setText("Update and verify data " + detailsTitle);

        // The list of missing files and totalFiles must be ready before the receiver is registered
        // and the first download starts, because both the receiver and the poller read them.
        List<AudioFiles> listAudioFiles = getListAudioFiles(detailsId);
        listDownloadFiles = checkResoucesFilesLocal(listAudioFiles);
        fileIndex = 0;
        totalFiles = listDownloadFiles.size();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered once for the life of the view, so a completion while the screen is paused
        // still counts, and only once.
        context.registerReceiver(downloadReceiver, filter);
        // A download starts only when at least one file is missing, beginning with index 0.
        if (totalFiles >= 1) {
            startDownloadFile(listDownloadFiles.get(fileIndex));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; after this, a completion no longer advances
        // the queue.
        context.unregisterReceiver(downloadReceiver);
        super.onDestroyView();
    }

    /**
     * Reads every file row of the given details id, ordered by f_id, so downloads follow that
     * order; an id with no rows yields an empty list.
     */
    private List<AudioFiles> getListAudioFiles(int dId) {
        List<AudioFiles> listAudioFiles = new LinkedList<AudioFiles>();
        AudioFiles audioFile = null;

        OxizenDataHelper dbHelper = new OxizenDataHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                "f_id",
                "f_name",
                "f_saved_name",
                "f_link",
                "d_id"
        };

        String sortOrder =
                "f_id ASC";

        String whereClause = "d_id = " + dId;

        Cursor cursor = db.query(
                "tb_audio_files",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                whereClause,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );

        // Columns are read by position and must match the order of projection, 0 for f_id through
        // 4 for d_id.
        if (cursor.moveToFirst()) {
            do {
                audioFile = new AudioFiles();
                audioFile.setF_id(cursor.getInt(0));
                audioFile.setF_name(cursor.getString(1));
                audioFile.setF_saved_name(cursor.getString(2));
                audioFile.setF_link(cursor.getString(3));
                audioFile.setD_id(cursor.getInt(4));
                listAudioFiles.add(audioFile);
            } while (cursor.moveToNext());
            Log.v(Valid.TAG, "Have " + cursor.getCount() + " rows");
        }
        // The cursor and the database are closed before returning, so the list holds plain objects
        // detached from the database.
        cursor.close();
        db.close();
        return listAudioFiles;
    }

    /**
     * Keeps a file when getFileLocal gives null or a path that does not exist, so a storage error
     * also counts as missing; e.g. three rows with one already on disk give a two-file list.
     */
    private List<AudioFiles> checkResoucesFilesLocal(List<AudioFiles> listAudioFiles) {
        List<AudioFiles> downloadFiles = new LinkedList<AudioFiles>();
        if (listAudioFiles.size() > 0) {
            for (AudioFiles audioFile : listAudioFiles) {
                File mediaFile = getFileLocal(audioFile.getF_saved_name());
                if (mediaFile == null || !mediaFile.exists()) {
                    downloadFiles.add(audioFile);
                }
            }
        }
        return downloadFiles;
    }

    /**
     * Builds the expected path, which is the external storage root plus /.sys_oxizen/ plus the
     * saved name, the same place doDownload targets, without touching the file. It returns null
     * when the root is absent or when an exception stops the building.
     */
    public static File getFileLocal(String fileName) {
        File mediaFile = null;
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root);
            if (!myDir.exists()) {
                return null;
            }
            mediaFile = new File(myDir.getPath() + "/.sys_oxizen/" + fileName);
        } catch (Exception ex) {
            Log.w(Valid.TAG, ex.getMessage());
        }
        return mediaFile;
    }

    /**
     * Enqueues the file, then starts a thread that polls the current download until it reports
     * 100.
     */
    void startDownloadFile(AudioFiles audioFile) {
        doDownload(String.valueOf(audioFile.getF_id()), audioFile.getF_saved_name(), audioFile.getF_link());
        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            // Last polled value; each posted runnable reads it when it runs, so it shows the value
            // current at that moment.
            int progressStatus = 0;

            // Caps the poll result at 100 so the loop ends on success; negative status codes pass
            // through unchanged.
            private int doWork() {
                int cDownload = getDownloadedSizes();
                if (cDownload >= 100) {
                    return 100;
                } else {
                    return cDownload;
                }
            }

            public void run() {
                while (progressStatus < 100) {
                    progressStatus = doWork();
                    // Values from 0 up update the bar and text after a two-second pause; e.g.
                    // 1,500,000 of 3,000,000 bytes on the first of two files shows 50% and
                    // "Preparing content <title> 1/2 (50%)".
                    if (progressStatus >= 0) {
                        // Update the progress bar and display the
                        //current value in the text view
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        handler.post(new Runnable() {
                            public void run() {
                                pbDownloadStatus.setProgress(progressStatus);
                                tvDownloadStatus.setText("Preparing content " + detailsTitle + " " + (fileIndex + 1) + "/" + totalFiles + " (" + progressStatus + "%)");
                            }
                        });
                    } else {
                        // -1 ends the thread and closes the dialog; -2 and -3 only change the text
                        // and keep polling, so progress resumes once the download moves on.
                        switch (progressStatus) {
                            case -1: // download failed
                                handler.post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(context, "Preparing content failed: please check your network connection and try again late.", Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    }
                                });
                                return;
                            case -2: // download paused
                                handler.post(new Runnable() {
                                    public void run() {
                                        tvDownloadStatus.setText("Preparing content paused: not found connection, please check your network connection to continue.");
                                    }
                                });
                                break;
                            case -3: // download pending
                                handler.post(new Runnable() {
                                    public void run() {
                                        tvDownloadStatus.setText("Waiting to load content");
                                    }
                                });
                                break;
                        }
                    }
                }

            }

        }).start();
    }

    /**
     * Creates the .sys_oxizen folder under external storage if needed, so the destination set
     * below exists, and enqueues one request for fileUri.
     */
    void doDownload(String fileId, String fileName, String fileUri) {
        File direct = new File(Environment.getExternalStorageDirectory()
                + "/.sys_oxizen/");
        if (!direct.exists()) {
            direct.mkdirs();
        }

        downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        Uri Download_Uri = Uri
                .parse(fileUri);
        DownloadManager.Request request = new DownloadManager.Request(
                Download_Uri);

        //Restrict the types of networks over which this download may proceed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        //Set whether this download may proceed over a roaming connection.
        request.setAllowedOverRoaming(false);
        //Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle("Oxizen content loading");
        //Set a description of this download, to be displayed in notifications (if enabled)
        request.setDescription("Oxizen content loading, please wait...");
        //Set the local destination for the downloaded file to a path within the public external storage directory
        request.setDestinationInExternalPublicDir("/.sys_oxizen", fileName);
        //Hide this download from the system Downloads UI
        request.setVisibleInDownloadsUi(false);
        //Control whether a system notification is posted by the download manager while this download is running or when it is completed.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        // The new id replaces the previous one, so from here getDownloadedSizes queries this
        // request.
        downloadReferenceId = downloadManager.enqueue(request);
    }

    // Returns the progress in percent, or -3 pending, -2 paused, -1 failed
    private int getDownloadedSizes() {
        // Stays 0 when DownloadManager does not know the id or the status is none of those
        // handled, which the poller shows as 0%.
        int downloadedSizes = 0;
        DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
        //set the query filter to our previously Enqueued download
        myDownloadQuery.setFilterById(downloadReferenceId);

        //Query the download manager about downloads that have been requested.
        Cursor cursor = downloadManager.query(myDownloadQuery);

        if (cursor != null && cursor.moveToFirst()) {

            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);

            int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            int reason = cursor.getInt(columnReason);

            int columnFilename = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            currentFileDownload = cursor.getString(columnFilename);

            int columnBytesDL = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int dl_progress = cursor.getInt(columnBytesDL);

            int columnBytesDLTotal = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int dl_total = cursor.getInt(columnBytesDLTotal);

            switch (status) {

                case DownloadManager.STATUS_PENDING:
                    downloadedSizes = -3;
                    break;
                case DownloadManager.STATUS_PAUSED:
                    downloadedSizes = -2;
                    switch (reason) {
                        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                            break;
                        case DownloadManager.PAUSED_UNKNOWN:
                            break;
                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                            break;
                    }
                    break;
                case DownloadManager.STATUS_RUNNING:
                    // The total is -1 until the server reports a size, so this guard leaves 0%.
                    // Multiplying as long before dividing avoids overflow, e.g. 750,000 of
                    // 2,000,000 bytes gives 75,000,000 / 2,000,000 = 37.
                    if (dl_total > 0) {
                        downloadedSizes = (int) (dl_progress * 100L / dl_total);
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    switch (reason) {
                        case DownloadManager.ERROR_FILE_ERROR:
                            break;
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            break;
                    }
                    downloadedSizes = -1;
                    break;
                // Success reports exactly 100, which ends the poll loop and lets the receiver move
                // on.
                case DownloadManager.STATUS_SUCCESSFUL:
                    downloadedSizes = 100;
                    break;
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return downloadedSizes;

    }

    /**
     * Receives completions of all downloads, failed ones too. Only the current request id, once
     * it has succeeded, advances to the next file; a failure is the polling thread's to report.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadReferenceId == downloadId && getDownloadedSizes() == 100) {
                    // The increment comes before the bound check: with 3 files, finishing index 2
                    // makes fileIndex 3, which ends the queue; listener must be set by then.
                    fileIndex++;
                    if (fileIndex < totalFiles) {
                        startDownloadFile(listDownloadFiles.get(fileIndex));
                    } else {
                        listener.downloadFilesComplete(detailsTitle, detailsId);
                        dismiss();
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Back shows a message instead of closing; returning true consumes the key so the dialog
        // stays open while files load.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        Toast.makeText(context, getString(R.string.msg_only_verify_first_time), Toast.LENGTH_SHORT).show();
                        return true;
                }
                return false;
            }
        });
    }

}
