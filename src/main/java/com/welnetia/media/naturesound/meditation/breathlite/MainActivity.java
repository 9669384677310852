package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetia.media.naturesound.meditation.breathlite.bo.AudioFiles;
import com.welnetia.media.naturesound.meditation.breathlite.data.CloudyData;
import com.welnetia.media.naturesound.meditation.breathlite.utils.Valid;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Start-up screen. It decides from the stored local data version and the network state whether to
 * load all data, check for a newer version, or go straight to HomeActivity. Loading runs as a
 * callback chain: guides, then guide details, then audio files, then the version is saved, then
 * missing audio files are downloaded one at a time.
 */
public class MainActivity extends Activity implements CloudyData.CloudyDataListener, DownloadAudioFileDialog.DownloadAudioFileDialogListener, AlertCustomDialog.AlertCustomDialogListener, InfoCustomDialog.InfoCustomDialogListener {

    Context context;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * Zero means no data has been saved yet, which is also the preference default.
     */
    int localDataVersion;
    int cloudyDataVersion;
    CloudyData cloudyData;

    //Xu ly tai lai GUIDE audioFiles
    List<AudioFiles> listDownloadFiles;
    /**
     * Position in listDownloadFiles of the download in flight. It is reset to 0 before the ask
     * dialog and increased by the completion receiver.
     */
    int fileIndex;
    int totalFiles;

    LinearLayout llDownloadInfo;
    TextView tvDownloadStatus;
    ProgressBar pbDownloadStatus;

    Handler handler = new Handler(); // Handler for update status tvDownloadStatus
    /**
     * Id of the single enqueued download. Only completion broadcasts carrying this id advance the
     * queue.
     */
    private long downloadReference;
    private DownloadManager downloadManager;
    private TextView tvDataStatus;


    Handler handlerDelay;
    private long timeDelay = 1000l; //timeDelay 1000 ms


    /**
     * These codes tell resultAnwser and anwserOk which dialog produced the answer.
     */
    final int DIALOG_CODE_ASK_UPDATE_DATA = 100;
    final int DIALOG_CODE_ASK_DOWNLOAD = 101;
    final int DIALOG_CODE_NO_NETWORK = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;


        //Khoi tao lan dau tien
        firstTimeInit();

        //init cloudyData
        cloudyData = new CloudyData(this); //khoi tao
        cloudyData.setCloudyDataListener(this);

        //Neu app Chua co session, lay ve data cl thi cap nhat 1 lan
        localDataVersion = sharedPrefs.getInt(getString(R.string.pref_app_local_data_version), 0); //Neu app moi khoi tao thi chua co local data

        //Neu chua cap nhat data lan nao thi phai ket noi internet
        if (localDataVersion == 0 && Valid.isNetworkAvailable(MainActivity.this)) {
            //Noi chua co data phai update data
            // The server's version comes first, so that the load is saved under it.
            cloudyData.getDataVersion();
        } else if(localDataVersion == 0 && !Valid.isNetworkAvailable(MainActivity.this)) {
            //neu lan dau tien khoi tao app bat buoc phai co ket noi mang
            showMessageDialog(DIALOG_CODE_NO_NETWORK, R.drawable.icon_no_network,
                    getString(R.string.msg_no_network_first_time),
                    getString(R.string.msg_no_network_ok));
        } else if (localDataVersion != 0 && Valid.isNetworkAvailable(MainActivity.this)) {
            //Chi get data version
            cloudyData.getDataVersion();
        } else {
            //Model/localdata not null and no internet connection
            goHomePage();
        }
    }

    void firstTimeInit() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Launch counter, increased on every creation of this activity.
        int appLaunchNumber = sharedPrefs.getInt(getString(R.string.pref_app_launch_number), 0);
        appLaunchNumber++;

        editor = sharedPrefs.edit();
        editor.putInt(getString(R.string.pref_app_launch_number), appLaunchNumber);
        editor.commit();

        llDownloadInfo = (LinearLayout) findViewById(R.id.llDownloadInfo);
        tvDownloadStatus = (TextView) findViewById(R.id.tvDownloadStatus);
        pbDownloadStatus = (ProgressBar) findViewById(R.id.pbDownloadStatus);
    }


    /**
     * Closes the local database before leaving. finish() removes this screen so Back does not
     * return to it.
     */
    public void goHomePage() {
        //Close local database connection
        cloudyData.closeLocalDBConnection();

        Intent homeIntent = new Intent(MainActivity.this, HomeActivity.class);
        MainActivity.this.startActivity(homeIntent);
        MainActivity.this.finish();
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }

    @Override
    public void getDataVersionCompleted(int cloudyDataVersion) {

        // Stored so that saveDataAudioFilesCompleted saves this value as the new local version
        // once the first load or an accepted update finishes.
        this.cloudyDataVersion = cloudyDataVersion;
        if (localDataVersion == 0) { // First install: all data is loaded without asking
            cloudyData.deleteDataGuides(); //Remove data before install
            cloudyData.getDataGuides();
        } else if (cloudyDataVersion > localDataVersion) { //Neu cloudyData co version moi hon localData
            FragmentManager fm = getFragmentManager();
            AlertCustomDialog alertCustomDialog = new AlertCustomDialog();
            //pass data
            Bundle args = new Bundle();
            args.putInt("DIALOG_CODE", DIALOG_CODE_ASK_UPDATE_DATA);
            args.putInt("DIALOG_ICON", R.drawable.icon_update_data); //icon truyen vao
            args.putString("DIALOG_MSG", getString(R.string.msg_update_data)); //msg truyen vao
            args.putString("DIALOG_BTN_TITLE_YES", getString(R.string.msg_update_data_yes)); //yes
            args.putString("DIALOG_BTN_TITLE_NO", getString(R.string.msg_update_data_no)); //no

            alertCustomDialog.setArguments(args);
            alertCustomDialog.setAlertCustomDialogListener(this);
            alertCustomDialog.show(fm, "fm_alert_custom_dialog");
        } else { //neu khong co version moi thi kiem tra file audio can tai
            checkDownloadFiles(cloudyData.getAllAudioFiles());
        }
    }

    /**
     * Each step clears its table before fetching, so a reload replaces rows instead of adding to
     * them.
     */
    @Override
    public void saveDataGuidesCompleted() {
        cloudyData.deleteDataGuideDetails(); //Remove data before install
        cloudyData.getDataGuideDetails();
    }

    @Override
    public void saveDataGuideDetailsCompleted() {
        cloudyData.deleteDataAudioFiles(); //Remove data before install
        cloudyData.getDataAudioFiles();
    }

    @Override
    public void saveDataAudioFilesCompleted(List<AudioFiles> listAllAudioFiles) {

        // The local version is written only after all three tables are saved. An interrupted load
        // therefore keeps the old version (0 on first install) and is offered again on the next
        // launch.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPrefs.edit();
        editor.putInt(getString(R.string.pref_app_local_data_version), cloudyDataVersion);
        editor.commit();

        //Start - Check download all audio files
        checkDownloadFiles(listAllAudioFiles);
    }

    public void checkDownloadFiles(List<AudioFiles> listAllAudioFiles) {
        //NEU data ve roi kiem tra file media ve chi
        listDownloadFiles = checkResoucesFilesLocal(listAllAudioFiles);
        fileIndex = 0;
        totalFiles = listDownloadFiles.size();
        if (totalFiles >= 1) {
            // Posted to the UI thread so this method can be called from any thread and the dialog
            // is still shown from the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    FragmentManager fm = getFragmentManager();
                    AlertCustomDialog alertCustomDialog = new AlertCustomDialog();
                    //pass data
                    Bundle args = new Bundle();
                    args.putInt("DIALOG_CODE", DIALOG_CODE_ASK_DOWNLOAD);
                    args.putInt("DIALOG_ICON", R.drawable.icon_download); //icon truyen vao
                    args.putString("DIALOG_MSG", getString(R.string.msg_ask_download)); //msg truyen vao
                    args.putString("DIALOG_BTN_TITLE_YES", getString(R.string.msg_download_yes)); //yes
                    args.putString("DIALOG_BTN_TITLE_NO", getString(R.string.msg_download_no)); //no
                    alertCustomDialog.setArguments(args);
                    alertCustomDialog.setAlertCustomDialogListener(MainActivity.this);
                    alertCustomDialog.show(fm, "fm_alert_custom_dialog");
                }
            });
        } else {
            //Finsihed done go home
            goHomePage();
        }
    }

    /**
     * Returns the entries whose saved file name has no local file, in input order. An empty input
     * gives an empty list.
     */
    private List<AudioFiles> checkResoucesFilesLocal(List<AudioFiles> listAudioFiles) {

        List<AudioFiles> downloadFiles = new LinkedList<>();

        if (listAudioFiles.size() > 0) {
            for (AudioFiles audioFile : listAudioFiles) {
                File mediaFile = getFileLocal(audioFile.getF_saved_name());
                //Check if local file not exist; without a storage root no file is there
                if (mediaFile == null || !mediaFile.exists()) {
                    downloadFiles.add(audioFile);
                }
            }
        }

        return downloadFiles;
    }


    /**
     * Builds the path under the ".sys_oxizen" folder of external storage, the same folder
     * doDownload writes to, so finished downloads are found on the next check. Returns null if the
     * storage root does not exist or the lookup throws.
     */
    public static File getFileLocal(String fileName) {
        File mediaFile = null;
        try {

            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root);

            if (!myDir.exists()) {
                mediaFile = null;
            } else {
                mediaFile = new File(myDir.getPath() + "/.sys_oxizen/" + fileName);
            }

        } catch (Exception e) {
            Log.w(Valid.TAG, e.getMessage());
        }

        return mediaFile;
    }

    void startDownloadFile(AudioFiles audioFile) {
        //Handler Update Download Status
        doDownload(String.valueOf(audioFile.getF_id()), audioFile.getF_saved_name(), audioFile.getF_link());
        // Start a thread for a progress update
        new Thread(new Runnable() {
            int progressStatus = 0;

            @Override
            public void run() {
                // The loop ends once doWork returns 100, meaning the download succeeded or passed
                // 100 percent, or on a failure. Pending and paused post a status message and keep
                // polling.
                while (progressStatus < 100) {
                    progressStatus = doWork();
                    if (progressStatus >= 0) {
                        try {
                            // Polls DownloadManager every 2 seconds off the UI thread. The UI
                            // changes are posted through handler, which was created on the main
                            // thread.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pbDownloadStatus.setProgress(progressStatus);
                                // For example, the first of 3 files at 45 percent shows "1/3
                                // (45%)".
                                tvDownloadStatus.setText("Updating data package " + (fileIndex + 1) + "/" + totalFiles + " (" + progressStatus + "%)");
                            }
                        });
                    } else {
                        switch (progressStatus) {
                            case -3:
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvDownloadStatus.setText("Waiting to update data");
                                    }
                                });
                                break;
                            case -2:
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvDownloadStatus.setText("Update data paused: not found connection, please check your network connection to continue.");
                                    }
                                });
                                break;
                            case -1:
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //Download failed, close the screen
                                        Toast.makeText(context, "Update data failed: please check your network connection and try again late.", Toast.LENGTH_SHORT).show();
                                        // A failed download closes the screen.
                                        finish();
                                    }
                                });
                                return;
                        }
                    }
                }
            }

            private int doWork() {
                int currentDownloaded = getDownloadedSizes();

                // Clamps to 100 so the polling loop ends.
                if (currentDownloaded >= 100) {
                    currentDownloaded = 100;
                }
                return currentDownloaded;
            }
        }).start();
    }


    void doDownload(String fileId, String fileName, String fileUri) {

        //Create the directory if it doesn't already exist

        File direct = new File(Environment.getExternalStorageDirectory() + "/.sys_oxizen/");

        if (!direct.exists()) {
            direct.mkdirs();
        }

        // Use the download manager to initiate the download request.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        Uri Download_Uri = Uri.parse(fileUri);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        //Restrict the types of networks over which this download may proceed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //Set whether this download may proceed over a roaming connection.
        request.setAllowedOverRoaming(false);
        //Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle("Oxizen load data packages");
        //Set a description of this download, to be displayed in notifications (if enabled)
        request.setDescription("Oxizen content loading, please wait...");

        //Set the local destination for the downloaded file to a path within the public external storage directory
        request.setDestinationInExternalPublicDir("/.sys_oxizen", fileName);

        //Hide the download from the Downloads UI and notifications
        request.setVisibleInDownloadsUi(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

        //Enqueue a new download and save the referenceId
        downloadReference = downloadManager.enqueue(request);
    }


    /**
     * Maps the current download to a progress code: 0 to 100 percent, -3 pending, -2 paused, -1
     * failed. It returns 0 when the query finds no row. For example, 3,000,000 of 6,000,000 bytes
     * gives 50.
     */
    private int getDownloadedSizes() {

        int result = 0;

        //define the query request
        DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
        // Restricts the query to the one download in flight.
        myDownloadQuery.setFilterById(downloadReference);

        Cursor cursor = downloadManager.query(myDownloadQuery);
        if ((cursor != null) && cursor.moveToFirst()) {
            // status
            int columnIndex = cursor
                    .getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            int columnReason = cursor
                    .getColumnIndex(DownloadManager.COLUMN_REASON);
            int reason = cursor.getInt(columnReason);

            // get progress percent
            int columnSoFarBytes = cursor
                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int soFarSize = cursor.getInt(columnSoFarBytes);

            int columnTotalBytes = cursor
                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int totalSize = cursor.getInt(columnTotalBytes);

            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    result = -2;
                    switch (reason) {
                        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                            //The download exceeded a size limit for mobile networks and is waiting for a Wi-Fi connection to proceed
                            break;

                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                            break;

                        case DownloadManager.PAUSED_WAITING_TO_RETRY:
                            break;
                    }
                    break;
                case DownloadManager.STATUS_PENDING:
                    result = -3;
                    break;
                case DownloadManager.STATUS_RUNNING:   // when downloading
                    // The total is unknown (-1) until the download starts; 100L keeps the product in
                    // range for large files.
                    if (totalSize > 0) {
                        result = (int) (soFarSize * 100L / totalSize);
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    result = -1;
                    switch (reason) {
                        case DownloadManager.ERROR_CANNOT_RESUME:
                            break;
                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            break;
                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                            break;
                        case DownloadManager.ERROR_FILE_ERROR:
                            break;

                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            break;

                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            break;

                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            break;

                        case DownloadManager.ERROR_UNKNOWN:
                            break;
                    }
                    break;
                case DownloadManager.STATUS_SUCCESSFUL: // when download completed
                    result = 100;
                    break;
            }
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return result; // in percent
    }


    /**
     * Ignores completion broadcasts for other downloads, and for a failed one, which the polling
     * thread reports. Each successful completion moves to the next file. With totalFiles 3, the
     * third completion makes fileIndex 3 and goes home.
     */
    private BroadcastReceiver downloadCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadReference == referenceId && getDownloadedSizes() == 100) {
                    //Download complete here

                    //Check if more file download continue or done
                    fileIndex++;
                    if (fileIndex < totalFiles) {
                        startDownloadFile(listDownloadFiles.get(fileIndex));
                    } else {
                        goHomePage();
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(downloadCompletedReceiver);
        } catch (IllegalArgumentException e) {} // not registered: no download was accepted
    }

    @Override
    public void downloadFilesComplete(String detailsTitle, int detailsId) {
        goHomePage();
    }

    @Override
    public void resultAnwser(int dialogCode, boolean isYes) {

        //Global handle return dialog box //Handle user select
        if (dialogCode == DIALOG_CODE_ASK_DOWNLOAD) {
            if (isYes) {
                llDownloadInfo.setVisibility(View.VISIBLE);
                // Start download process
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                // The receiver is registered before the first enqueue so the first completion
                // broadcast is not missed. It is registered only when the user accepts the
                // download.
                registerReceiver(downloadCompletedReceiver, filter);

                startDownloadFile(listDownloadFiles.get(fileIndex));
            } else {
                goHomePage();
            }
        } else if (dialogCode == DIALOG_CODE_ASK_UPDATE_DATA) {
            if (isYes) { //Update data
                //Remove data before install
                cloudyData.deleteDataGuides(); //se kiem tra the audio va download nhe
                cloudyData.getDataGuides();
            } else {
                goHomePage();
            }
        }
    }

    @Override
    public void anwserOk(int dialogCode) {
        // Retries the first-install load when the network is now available. Otherwise the dialog
        // is shown again, so the user cannot leave this screen without data.
        if (dialogCode == DIALOG_CODE_NO_NETWORK) {
            if (Valid.isNetworkAvailable(this)) {
                cloudyData.getDataVersion();
            } else {
                showMessageDialog(DIALOG_CODE_NO_NETWORK, R.drawable.icon_no_network,
                        getString(R.string.msg_no_network_first_time),
                        getString(R.string.msg_no_network_ok));
            }
        }
    }

    void showMessageDialog(int dialogCode, int iconId, String dialogMsg, String dialogOkTitle) {
        FragmentManager fm = getFragmentManager();
        InfoCustomDialog infoCustomDialog = new InfoCustomDialog();
        //Send data to dialog
        Bundle args = new Bundle();
        args.putInt("DIALOG_CODE", dialogCode);
        args.putInt("DIALOG_ICON", iconId); //icon truyen vao
        args.putString("DIALOG_MSG", dialogMsg); //msg truyen vao
        args.putString("DIALOG_BTN_TITLE_OK", dialogOkTitle); //ok
        infoCustomDialog.setArguments(args);
        infoCustomDialog.setInfoCustomDialogListener(this);
        infoCustomDialog.show(fm, "fm_info_custom_dialog");
    }
}
