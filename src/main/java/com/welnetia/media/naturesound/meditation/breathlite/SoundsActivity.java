/*
 * Lists the meditation details of the guide whose id is stored in the default shared preferences,
 * and turns a tap on a detail into playback. A tap checks the network, reads the detail's audio
 * rows from the database and checks which of them are missing under the external storage folder.
 * When all are present, the chosen file's saved name and the detail title are written to
 * preferences before PlayerActivity starts. When any is missing, DownloadAudioFileDialog runs and
 * calls back into the same check. The activity also holds an interstitial ad, which is reloaded
 * after each close, and a one-time showcase hint.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetia.media.naturesound.meditation.breathlite.adapters.SoundsAdapter;
import com.welnetia.media.naturesound.meditation.breathlite.bo.AudioFiles;
import com.welnetia.media.naturesound.meditation.breathlite.bo.GuideDetails;
import com.welnetia.media.naturesound.meditation.breathlite.data.OxizenDataHelper;
import com.welnetia.media.naturesound.meditation.breathlite.utils.Valid;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity: Show and selected details of guide
 */
public class SoundsActivity extends Activity implements View.OnClickListener,
		SoundsAdapter.SoundsAdapterListener, DownloadAudioFileDialog.DownloadAudioFileDialogListener,
		InfoCustomDialog.InfoCustomDialogListener
{
	ImageButton ibtnBack;
	ImageButton ibtnSelectGuides;
	TextView tvActivityTitle;
	Typeface typeChampagne;
	ListView listviewSong;

	SoundsAdapter soundsAdapter;
	SharedPreferences sharedPrefs;
	SharedPreferences.Editor editor;

	InterstitialAd mInterstitialAd;

	/**
	 * Not read anywhere in this class; the guide id actually used comes from preferences in
	 * loadDataToList.
	 */
	int CURRENT_GUIDE_ID = 1;

	/**
	 * Request code for GuidesListActivity; onActivityResult matches on it to refresh the list.
	 */
	final int GUIDE_REQUEST = 101;
	/**
	 * Passed to InfoCustomDialog and returned through anwserOk, which currently ignores it.
	 */
	final int DIALOG_CODE_NO_NETWORK = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sounds);

		ibtnBack = (ImageButton) findViewById(R.id.ibtnBack);
		ibtnBack.setOnClickListener(this);

		ibtnSelectGuides = (ImageButton) findViewById(R.id.ibtnSelectGuides);
		ibtnSelectGuides.setOnClickListener(this);

		typeChampagne = Typeface.createFromAsset(getAssets(), "font/champagne_limousines.ttf");

		tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
		tvActivityTitle.setTypeface(typeChampagne);

		TextView tvQuickPickTitle = (TextView) findViewById(R.id.tvQuickPickTitle);
		tvQuickPickTitle.setTypeface(typeChampagne);

		TextView tvQuickPickDesc = (TextView) findViewById(R.id.tvQuickPickDesc);
		tvQuickPickDesc.setTypeface(typeChampagne);

		listviewSong = (ListView) findViewById(R.id.listviewSong);

		// loadDataToList also assigns sharedPrefs, and it needs tvActivityTitle and typeChampagne,
		// so it must run after they are set above.
		loadDataToList();

		setupAdMobAds();

		// check to get more meditation guides
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag defaults to true, so the hint shows on every launch until onBackPressed stores
		// false.
		if (sharedPrefs.getBoolean(
				getString(R.string.pref_is_show_case_store), true)) viewShowCase();

	}

	@Override
	public void playSong(final String detailsTitle, final int dId)
	{
		// Both branches depend on the network check: without a connection only the info dialog
		// appears, even if the files are already on disk.
		if (Valid.isNetworkAvailable(SoundsActivity.this)) verifyDataForPlay(detailsTitle, dId);
		else showMessageDialog(DIALOG_CODE_NO_NETWORK, R.drawable.icon_no_network,
				getString(R.string.msg_no_network_first_time),
				getString(R.string.msg_no_network_ok));
	}

	// xu ly va hien thi du lieu cho nguoi dung khi nguoi dung select details
	private void verifyDataForPlay(final String detailsTitle, final int dId)
	{
		final List<AudioFiles> listAudioFiles = getListAudioFiles(dId);
		// --- kiem tra xem file audio da ton tai trong bo nho ngoai chua
		List<AudioFiles> downloadFiles = checkResoucesFilesLocal(listAudioFiles);
		// An empty missing list means every file is on disk. If the detail has no audio rows at
		// all, this is also true, and the chooser below opens with no items.
		if (downloadFiles.size() == 0)
		{
			if (listAudioFiles.size() == 1)
			{
				// A single file skips the chooser; its saved name is the one handed to the player.
				goToPlayer(detailsTitle, listAudioFiles.get(0).getF_saved_name());
			}

			// ---- show dialog cho select details
			else
			{
				// lay ten file de hien thi len dialog
				final List<String> audioFileName = new LinkedList<String>();
				// This list is filled in the same order as audioFileName, so the tapped position
				// in the dialog indexes the matching saved name.
				final List<String> audioFileSavedName = new LinkedList<String>();
				for (AudioFiles audioFile : listAudioFiles)
				{
					audioFileName.add(audioFile.getF_name());
					audioFileSavedName.add(audioFile.getF_saved_name());
				}
				final String[] items = audioFileName.toArray(new String[audioFileName.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{
						// For example, a tap on the second name (item 1) plays the second file's
						// saved name, in the f_id order of the query.
						goToPlayer(detailsTitle, audioFileSavedName.get(item));
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}
		}
		else
		{
			FragmentManager fm = getFragmentManager();
			DownloadAudioFileDialog downloadAudioFileDialog = new DownloadAudioFileDialog();
			Bundle args = new Bundle();
			// The dialog receives the detail id and title as arguments, and downloadFilesComplete
			// hands them back so the check can be run again.
			args.putInt("D_ID", dId);
			args.putString("D_TITLE", detailsTitle);
			downloadAudioFileDialog.setArguments(args);
			downloadAudioFileDialog.setDownloadAudioFileDialogListener(this);
			downloadAudioFileDialog.show(fm, "fm_download");
		}

	}

	// update data for sharePrefs
	private void goToPlayer(String detailsTitle, String f_saved_name)
	{
		// The player gets its title and file only through these preferences, because the intent
		// below carries no extras. commit writes them before the activity starts.
		editor = sharedPrefs.edit();
		editor.putString(getString(R.string.pref_current_guide_details_title), detailsTitle);
		editor.putString(getString(R.string.pref_current_audio_file_saved_name), f_saved_name);
		editor.commit();

		Intent i = new Intent(this, PlayerActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ibtnBack:
				// The ad is shown only if one has finished loading; otherwise the activity just
				// finishes. Unlike onBackPressed, this path leaves the showcase flag unchanged.
				showInterstitialAd();
				finish();
				break;
			case R.id.ibtnSelectGuides:
				Intent intent = new Intent(this, GuidesListActivity.class);
				startActivityForResult(intent, GUIDE_REQUEST);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == GUIDE_REQUEST)
		{
			// The list is rebuilt only when the guides screen returns RESULT_OK, which means a
			// different guide may be current.
			if (resultCode == RESULT_OK) loadDataToList();
		}

	}

	// load data to listview
	void loadDataToList()
	{
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The title falls back to an empty string, and the guide id falls back to 1, when nothing
		// has been stored yet.
		tvActivityTitle.setText(sharedPrefs.getString(
				getString(R.string.pref_current_guide_name), ""));
		soundsAdapter = new SoundsAdapter(this,
				getListGuideDetails(sharedPrefs.getInt(getString(R.string.pref_current_guide_id),
						1)), typeChampagne);
		soundsAdapter.setSoundsAdapterListener(this);
		listviewSong.setAdapter(soundsAdapter);
	}

	// return all detail was followed by guide id
	private List<GuideDetails> getListGuideDetails(int gId)
	{
		List<GuideDetails> listGuideDetails = new LinkedList<GuideDetails>();
		OxizenDataHelper dbHelper = new OxizenDataHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] projection =
		{ "d_id", "d_title", "d_desc", "g_id" };

		String sortOrder = "d_id ASC";
		// The id is concatenated into the SQL, so gId 3 gives "g_id = 3". The cursor columns are
		// read by position, in the order of the projection.
		String whereClause = "g_id = " + gId;
		Cursor cursor = db.query("tb_guide_details", projection,
				whereClause, null, null, null, sortOrder);
		// moveToFirst returns false for an empty result, so a guide with no details gives an empty
		// list and an empty ListView.
		if (cursor.moveToFirst())
		{
			do
			{
				GuideDetails guideDetails = new GuideDetails();
				guideDetails.setD_id(cursor.getInt(0));
				guideDetails.setD_title(cursor.getString(1));
				guideDetails.setD_desc(cursor.getString(2));
				guideDetails.setG_id(cursor.getInt(3));
				listGuideDetails.add(guideDetails);
			} while (cursor.moveToNext());
		}
		// The cursor and database are closed only after every row has been copied into the list.
		cursor.close();
		db.close();
		return listGuideDetails;
	}

	// setup AdMob ads
	public void setupAdMobAds()
	{
		mInterstitialAd = new InterstitialAd(this);

		// Insert the Ad Unit ID Strings.xml
		mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ad_unit_id));

		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				// Loading a new ad after each close means the next showInterstitialAd can find a
				// loaded ad.
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();
	}

	// Request a new interstitial ad
	private void requestNewInterstitial()
	{
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	void showInterstitialAd()
	{
		// If isLoaded is false, nothing is shown and the caller carries on.
		if (mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
		}
	}

	@Override
	public void onBackPressed()
	{
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPrefs.edit();
		// The showcase flag is cleared only here, so the store hint keeps appearing until the user
		// leaves with the system back key.
		editor.putBoolean(getString(R.string.pref_is_show_case_store), false);
		editor.commit();
		showInterstitialAd();
		finish();
	}

	// lay danh sach file audio co cung detail id
	// list file
	private List<AudioFiles> getListAudioFiles(int dId)
	{
		List<AudioFiles> listAudioFiles = new LinkedList<AudioFiles>();
		OxizenDataHelper dbHelper = new OxizenDataHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] projection =
		{ "f_id", "f_name", "f_saved_name", "f_link", "d_id" };

		String sortOrder = "f_id ASC";
		// The rows are ordered by f_id, and that order sets both the chooser order and the
		// single-file case.
		String whereClause = "d_id = " + dId;
		Cursor cursor = db.query("tb_audio_files", projection,
				whereClause, null, null, null, sortOrder);
		if (cursor.moveToFirst())
		{
			do
			{
				AudioFiles audioFile = new AudioFiles();
				audioFile.setF_id(cursor.getInt(0));
				audioFile.setF_name(cursor.getString(1));
				audioFile.setF_saved_name(cursor.getString(2));
				audioFile.setF_link(cursor.getString(3));
				audioFile.setD_id(cursor.getInt(4));
				listAudioFiles.add(audioFile);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return listAudioFiles;

	}

	// kiem tra xem file da ton tai trong bo nho ngoai hay chua
	// return list file
	private List<AudioFiles> checkResoucesFilesLocal(List<AudioFiles> listAudioFiles)
	{
		List<AudioFiles> downloadFiles = new LinkedList<AudioFiles>();
		// An empty input list returns an empty list, which verifyDataForPlay treats as "all
		// present".
		if (listAudioFiles.size() > 0)
		{
			for (AudioFiles audioFile : listAudioFiles)
			{
				File mediaFile = getFileLocal(audioFile.getF_saved_name());
				// A null File, which means no storage root or an exception, counts as missing, so
				// the file goes on the download list.
				if (mediaFile == null || !mediaFile.exists())
				{
					downloadFiles.add(audioFile);
				}
			}
		}

		return downloadFiles;
	}

	// lay ve file trong thu muc SDCARD/.sys_oxizen
	// co cho fileName
	// return File object
	public static File getFileLocal(String fileName)
	{
		File mediaFile = null;
		try
		{
			// For a name such as "rain.mp3", the path becomes the external storage root plus
			// "/.sys_oxizen/rain.mp3". The file itself is not checked here, only the root.
			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root);
			if (!myDir.exists()) mediaFile = null;
			else mediaFile = new File(myDir.getPath() + "/.sys_oxizen/" + fileName);
		}
		catch (Exception e)
		{
			// On an exception the method logs it and returns null.
			Log.e(Valid.TAG, e.getMessage());
		}
		return mediaFile;
	}

	void showSelectAudioFilesDialog()
	{

	}

	@Override
	public void downloadFilesComplete(final String detailsTitle, final int detailsId)
	{
		// Re-running the full check after a download opens the player or chooser once every file
		// is present, or opens the download dialog again if any is still missing.
		verifyDataForPlay(detailsTitle, detailsId);
	}

	// view showcase in the store
	void viewShowCase()
	{
		ShowcaseView showCase = new ShowcaseView.Builder(this)
				.setTarget(new ViewTarget(R.id.ibtnSelectGuides, this)).setContentTitle("New Store")
				.setContentText("You can get more helpful meditation guides").hideOnTouchOutside()
				.build();
		showCase.show();
	}
	
	// dialog info
	void showMessageDialog(int dialogCode, int iconId, final String dialogMsg,
		final String dialogOkTitle)
	{
		FragmentManager fm = getFragmentManager();
		InfoCustomDialog infoCustomDialog = new InfoCustomDialog();
		Bundle args = new Bundle();
		args.putInt("DIALOG_CODE", dialogCode);
		args.putInt("DIALOG_ICON", iconId);
		args.putString("DIALOG_MSG", dialogMsg);
		args.putString("DIALOG_BTN_TITLE_OK", dialogOkTitle);
		infoCustomDialog.setArguments(args);
		// The dialog reports back through anwserOk with the same dialogCode that was passed in the
		// arguments.
		infoCustomDialog.setInfoCustomDialogListener(this);
		infoCustomDialog.show(fm, "fm_info_custom_dialog");
	}

	@Override
	public void anwserOk(int dialogCode)
	{
		
	}

}
