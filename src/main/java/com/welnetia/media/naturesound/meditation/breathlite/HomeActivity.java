/*
 * Drives the home screen: on creation it picks a random audio entry from CloudyData as the day's
 * tip, shows it with a random figure image, may open a promotional dialog depending on a stored
 * launch count, and preloads an interstitial ad. All clicks go through onClick. The play button
 * saves the tip to shared preferences, then either starts PlayerActivity or, when the audio file
 * is not on external storage, opens a download dialog whose completion callback starts the player.
 * The other buttons open share, invite, rate, upgrade and list screens through dialog fragments
 * that report back through the listener interfaces this activity implements.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetia.media.naturesound.meditation.breathlite.bo.AudioFiles;
import com.welnetia.media.naturesound.meditation.breathlite.bo.GuideDetails;
import com.welnetia.media.naturesound.meditation.breathlite.data.CloudyData;
import com.welnetia.media.naturesound.meditation.breathlite.utils.Valid;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * Each dialog shown here gets this activity through its set...Listener method, so the interface
 * callbacks below are how a user's choice in a dialog reaches the activity.
 */
public class HomeActivity extends Activity implements
		View.OnClickListener, FbShareDialog.FbShareDialogListener,
		UpgradeDialog.UpgradeDialogListener, RateDialog.RateDialogListener,
		NewAppDialog.NewAppDialogListener, DownloadAudioFileDialog.DownloadAudioFileDialogListener, InfoCustomDialog.InfoCustomDialogListener{
	
	RelativeLayout rlListMeditations, rlHowTo, rlStore;
	ImageButton ibtnPlayToday, ibtnShare, ibtnRate, ibtnUpgrade;
	ImageView imgTodayIcon;
	TextView tvTodayTopTitle, tvTodayTitle, tvTodayDesc, tvListMeditationsTitle, 
	tvHowToTitle, tvStoreTitle, tvAboutUs;
	
	SharedPreferences sharedPrefs;
	SharedPreferences.Editor editor;
	
	ShareDialog shareDialog;
	CallbackManager callbackManager;
	
	/**
	 * Set by setTodaySong only when the guide details lookup succeeds; otherwise they keep their
	 * defaults (null or 0). They are read when play is pressed.
	 */
	String randomfileSavedName;
	/**
	 * currentIconId is in 1..9 once setTodaySong has run.
	 */
	int currentIconId, randomDetailsId;
	String randomDetailsTitle;
	
	/**
	 * True only between a first back press and the moment mRunnable clears it.
	 */
	private boolean doubleBackToExitPressedOnce;
	
	/**
	 * Sent to InfoCustomDialog and handed back through anwserOk, so the answer can be matched to
	 * the message that caused it.
	 */
	final int DIALOG_CODE_NO_NETWORK = 102;
	
	/**
	 * Created during construction on the main thread, so the delayed reset runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private final Runnable mRunnable = new Runnable() {
	        public void run() {
	                doubleBackToExitPressedOnce = false;
	        }
	};
	
	InterstitialAd mInterstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// The SDK is initialised before the callback manager and share dialog are built, since
		// both depend on it.
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		callbackManager = CallbackManager.Factory.create();
		
		shareDialog = new ShareDialog(this);
		
		// A successful share is silent; cancelling and failing both show the same toast.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
				}
				
				@Override
				public void onCancel() {
					Toast.makeText(getBaseContext(), "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onError(FacebookException error) {
					Toast.makeText(getBaseContext(), "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
				}
			});
		
		// The layout must be set before any findViewById call below, or those calls return null.
		setContentView(R.layout.activity_home);
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		rlListMeditations = (RelativeLayout)findViewById(R.id.rlListMeditations);
		rlListMeditations.setOnClickListener(this);
		rlHowTo = (RelativeLayout)findViewById(R.id.rlHowTo);
		rlHowTo.setOnClickListener(this);
		rlStore = (RelativeLayout)findViewById(R.id.rlStore);
		rlStore.setOnClickListener(this);
		
		// Loaded once from assets and applied to all seven text views.
		Typeface typeChampagne = Typeface.createFromAsset(getAssets(), "font/champagne_limousines.ttf");
		
					
		tvTodayTopTitle = (TextView)findViewById(R.id.tvTodayTopTitle);
		tvTodayTopTitle.setTypeface(typeChampagne);
		
		tvTodayTitle = (TextView)findViewById(R.id.tvTodayTitle);
		tvTodayTitle.setTypeface(typeChampagne);
		
		tvTodayDesc = (TextView)findViewById(R.id.tvTodayDesc);
		tvTodayDesc.setTypeface(typeChampagne);	
		
		tvListMeditationsTitle = (TextView)findViewById(R.id.tvListMeditationsTitle);
		tvListMeditationsTitle.setTypeface(typeChampagne);
		
		tvHowToTitle = (TextView)findViewById(R.id.tvHowToTitle);
		tvHowToTitle.setTypeface(typeChampagne);
		
		tvStoreTitle = (TextView)findViewById(R.id.tvStoreTitle);
		tvStoreTitle.setTypeface(typeChampagne);
		
		tvAboutUs = (TextView)findViewById(R.id.tvAboutUs);
		tvAboutUs.setTypeface(typeChampagne);
		
		ibtnPlayToday = (ImageButton)findViewById(R.id.ibtnPlayToday);
		ibtnPlayToday.setOnClickListener(this);
		ibtnShare = (ImageButton)findViewById(R.id.ibtnShare);
		ibtnShare.setOnClickListener(this);
		ibtnRate = (ImageButton)findViewById(R.id.ibtnRate);
		ibtnRate.setOnClickListener(this);
		ibtnUpgrade = (ImageButton)findViewById(R.id.ibtnUpgrade);
		ibtnUpgrade.setOnClickListener(this);
		
		imgTodayIcon = (ImageView)findViewById(R.id.imgTodayIcon);
		
		// These three calls depend on the views and sharedPrefs set up above: changeIcon writes to
		// preferences, and checkAppLaunchNumber reads them.
		setTodaySong();
		
		checkAppLaunchNumber();
		
		setupAdMobAds();
	}
	
	/**
	 * Fills the tip card from a random audio entry and its guide details, then picks and shows a
	 * random figure image.
	 */
	void setTodaySong()
	{
		// get a random file
		
		CloudyData cloudyData = new CloudyData(this);
		
		List<AudioFiles> listAudioFiles = cloudyData.getAllAudioFiles();
		
		Random r = new Random();
		// The bound is size - 2, so positions run from 0 to size - 3 and the last two entries are
		// never picked. For example, 10 files give 0..7. With two or fewer files the bound is not
		// positive and nextInt throws IllegalArgumentException.
		int rPosition = r.nextInt(listAudioFiles.size() - 2);
		
		GuideDetails guideDetails = cloudyData.getGuideDetailsById(listAudioFiles.get(rPosition).getD_id());
		// When no details are found, the text views keep their layout text and the saved-name, id
		// and title fields are left as they were.
		if(guideDetails != null)
		{
			tvTodayTitle.setText("Tip: " + guideDetails.getD_title());
			tvTodayDesc.setText(guideDetails.getD_desc());
			
			randomfileSavedName = listAudioFiles.get(rPosition).getF_saved_name();
			
			randomDetailsId = guideDetails.getD_id();
			randomDetailsTitle = guideDetails.getD_title();
		}	
		
		// Gives 1..9, so changeIcon shows each of the nine images alike.
		currentIconId = new Random().nextInt(9) + 1;
		// changeIcon displays the image one step ahead of this id and stores that shifted id in
		// preferences.
		changeIcon(currentIconId);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnPlayToday:
			// The tip is written before the file check, so the download path and the direct path
			// leave the same values in preferences. This also overwrites the icon id that
			// changeIcon stored with the unshifted currentIconId.
			editor = sharedPrefs.edit();
			editor.putString(getString(R.string.pref_current_guide_details_title), randomDetailsTitle);
			editor.putString(getString(R.string.pref_current_audio_file_saved_name), randomfileSavedName);
			editor.putInt(getString(R.string.pref_current_icon_id), currentIconId);
			editor.commit();			
			
			// Without an external storage root, getFileLocal gives null and the file is missing.
			File mediaFile = getFileLocal(randomfileSavedName);
			if(mediaFile == null || !mediaFile.exists())
			{
				// Downloading needs a network; without one, only an informational dialog is shown
				// and nothing starts.
				if(Valid.isNetworkAvailable(this))
				{
					FragmentManager fm = getFragmentManager();
					DownloadAudioFileDialog downloadAudioFileDialog = new DownloadAudioFileDialog();
					
					Bundle args = new Bundle();
					// The download dialog reads the guide id and title under these keys; its
					// completion arrives in downloadFilesComplete.
					args.putInt("D_ID", randomDetailsId);
					args.putString("D_TITLE", randomDetailsTitle);
					
					downloadAudioFileDialog.setArguments(args);
					downloadAudioFileDialog.setDownloadAudioFileDialogListener(this);
					downloadAudioFileDialog.show(fm, "fm_download");
				}
				else
				{
					showMessageDialog(DIALOG_CODE_NO_NETWORK, R.drawable.icon_no_network, 
	 						getString(R.string.msg_no_network_first_time), getString(R.string.msg_no_network_ok));
				}
			}
			else
			{
				// The ad is shown only if one has finished loading; otherwise it is skipped and
				// the player still starts.
				showInterstitialAd();
				
				Intent i = new Intent(this, PlayerActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);				
			}
			
			break;
		case R.id.rlListMeditations:
			Intent i = new Intent(this, SoundsActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
			break;
		case R.id.rlHowTo:
			Intent ihow = new Intent(this, GuidesActivity.class);
			startActivity(ihow);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.rlStore:
			Intent istore = new Intent(this, GuidesListActivity.class);
			// Marks the list screen as opened from home, with the value 1 under a key taken from a
			// string resource.
			istore.putExtra(getString(R.string.starting_from_home), 1);
			startActivity(istore);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.ibtnShare:
			showShareDialog();
			break;
		case R.id.ibtnRate:
			showRateDialog();
			break;
		case R.id.ibtnUpgrade:
			showUpgradeDialog();
			break;
		default:
			break;
		}		
	}
	
	void showShareDialog()
	{
		FragmentManager fm = getFragmentManager();
		
		FbShareDialog fbShareDialog = new FbShareDialog();
		fbShareDialog.setFbShareDialogListener(this);
		fbShareDialog.show(fm, "fm_share");
	}

	@Override
	public void letShare() {
		shareFacebook();		
	}

	@Override
	public void letInvite() {
		inviteFriends();		
	}	
	
	void showRateDialog()
	{
		FragmentManager fm = getFragmentManager();
		RateDialog rateDialog = new RateDialog();
		rateDialog.setRateDialogListener(this);
		rateDialog.show(fm, "fm_rate");
	}
	
	@Override
	public void letRate() {
		Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName()); 
		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri); 
		// Checks that some app can handle the market URI, because startActivity would throw
		// ActivityNotFoundException if none can.
		if(getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0)
		{ 
			startActivity(rateAppIntent); 
		}		
	}
	
	
	
	void showUpgradeDialog()
	{
		FragmentManager fm = getFragmentManager();
		UpgradeDialog upgradeDialog = new UpgradeDialog();
		upgradeDialog.setUpgradeDialogListener(this);
		upgradeDialog.show(fm, "fm_upgrade");
	}
	
	@Override
	public void letUpgrade() {
		// Uses the same guard as letRate, aimed at a fixed package id.
		Uri uri = Uri.parse("market://details?id=com.example.media.naturesound.meditation"); 
		Intent buyAppIntent = new Intent(Intent.ACTION_VIEW, uri); 
		if(getPackageManager().queryIntentActivities(buyAppIntent, 0).size() > 0)
		{ 
			startActivity(buyAppIntent); 
		}		
	}

	
	@Override
	public void noThanks() {
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Activation here and deactivation in onPause keep app-event sessions paired with the
		// activity's foreground time.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
	
	void shareFacebook()
	{
		
		// Shares a link to this app's own store page, built from the running package name.
		FbShare("Oxizen", "Keep calm and let your mind free..." , "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
	}
	
	void inviteFriends()
	{
		FbInviteFriends();
	}
	
	
	public void FbShare(String contentTitle, String contentDesc, String shareLink) {
		  
        // If the share dialog cannot show link content, nothing happens and the user gets no
        // feedback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(contentTitle)
                    .setContentDescription(contentDesc)                   
                    .setContentUrl(Uri.parse(shareLink))
                    .build();            
 
            shareDialog.show(linkContent);
        }
	}
	
	
	public void FbInviteFriends()
	{
		String appLinkUrl = "https://fb.me/APP_LINK_ID";
		String previewImageUrl = "https://files.example/icon_task_rate.png";

		// Like FbShare, it silently does nothing when the invite dialog is unavailable.
		if (AppInviteDialog.canShow()) {
		  AppInviteContent content = new AppInviteContent.Builder()
		          .setApplinkUrl(appLinkUrl)
		          .setPreviewImageUrl(previewImageUrl)
		          .build();
		  AppInviteDialog.show(this, content);
		}
	}
	
	void showNewAppDialog()
	{
		FragmentManager fm = getFragmentManager();
		NewAppDialog newAppDialog = new NewAppDialog();
		newAppDialog.setNewAppDialogListener(this);
		newAppDialog.show(fm, "fm_newapp");
	}

	@Override
	public void letGoNewApp() {
		Uri uri = Uri.parse("market://details?id=com.apptakeaway.rainy");
		Intent newAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		if(getPackageManager().queryIntentActivities(newAppIntent, 0).size() > 0)
		{
			startActivity(newAppIntent);
			// The home screen is finished only after the other app's store page has actually been
			// launched.
			finish();
		}		
	}
	
	
	/**
	 * Shows at most one promotional dialog per creation of this activity, chosen by the stored
	 * launch count.
	 */
	void checkAppLaunchNumber()
	{
		int appLaunchNumber = 0;
		// A missing key leaves the count at 0, which falls to the default case and shows nothing.
		if(sharedPrefs.contains(getString(R.string.pref_app_launch_number)))
		{
			appLaunchNumber = sharedPrefs.getInt(getString(R.string.pref_app_launch_number), 0);
		}
		
		// Counts 3 and 20 show the new-app dialog, 10 the rate dialog, 30 and 80 the upgrade
		// dialog; every other value shows nothing.
		switch (appLaunchNumber) {
		case 3:
			showNewAppDialog();
			break;
		case 10:
			showRateDialog();
			break;
		case 20:
			showNewAppDialog();
			break;
		case 30:
			showUpgradeDialog();
			break;

		case 80:
			showUpgradeDialog();
			
			// Resetting to 0 at 80 makes the same sequence of dialogs repeat from the start.
			editor = sharedPrefs.edit();
			editor.putInt(getString(R.string.pref_app_launch_number), 0);
			editor.commit();
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mHandler != null) {
            // Drops a pending reset so that the runnable does not fire after the activity is gone.
            mHandler.removeCallbacks(mRunnable);
		}
	}
	
	@Override
	public void onBackPressed() {
	  	// A second press inside the window exits through the normal back handling.
	  	if (doubleBackToExitPressedOnce) {
	        super.onBackPressed();
	    } 
	  	else 
	  	{
	        this.doubleBackToExitPressedOnce = true;
	        Toast.makeText(this, getString(R.string.info_back_to_exits), Toast.LENGTH_SHORT).show();

	        // The flag clears 10000 ms (10 s) after the first press, so the second press must come
	        // within that time.
	        mHandler.postDelayed(mRunnable, 10000);
	    }
	}
	
	/**
	 * Shows the image one step after iconId, wrapping 9 to image 01, and stores that next id. For
	 * example, iconId 3 shows img_guy_04 and stores 4, while 9 shows img_guy_01 and stores 1.
	 */
	public void changeIcon(int iconId)
	{
		editor = sharedPrefs.edit();
		
		switch (iconId) {
		case 1:
			imgTodayIcon.setImageResource(R.drawable.img_guy_02);	
			editor.putInt(getString(R.string.pref_current_icon_id), 2);
			break;
		case 2:
			imgTodayIcon.setImageResource(R.drawable.img_guy_03);	
			editor.putInt(getString(R.string.pref_current_icon_id), 3);
			break;
		case 3:
			imgTodayIcon.setImageResource(R.drawable.img_guy_04);	
			editor.putInt(getString(R.string.pref_current_icon_id), 4);
			break;
		case 4:
			imgTodayIcon.setImageResource(R.drawable.img_guy_05);	
			editor.putInt(getString(R.string.pref_current_icon_id), 5);
			break;
		case 5:
			imgTodayIcon.setImageResource(R.drawable.img_guy_06);	
			editor.putInt(getString(R.string.pref_current_icon_id), 6);
			break;
		case 6:
			imgTodayIcon.setImageResource(R.drawable.img_guy_07);	
			editor.putInt(getString(R.string.pref_current_icon_id), 7);
			break;
		case 7:
			imgTodayIcon.setImageResource(R.drawable.img_guy_08);	
			editor.putInt(getString(R.string.pref_current_icon_id), 8);
			break;
		case 8:
			imgTodayIcon.setImageResource(R.drawable.img_guy_09);	
			editor.putInt(getString(R.string.pref_current_icon_id), 9);
			break;
		case 9:
			imgTodayIcon.setImageResource(R.drawable.img_guy_01);	
			editor.putInt(getString(R.string.pref_current_icon_id), 1);
			break;

		// Any id outside 1..9 is treated like 8: it shows img_guy_09 and stores 9.
		default:
			imgTodayIcon.setImageResource(R.drawable.img_guy_09);
			editor.putInt(getString(R.string.pref_current_icon_id), 9);
			break;
		}
		// A single commit writes whichever case ran.
		editor.commit();
	}
	
	
	
	/**
	 * Builds, but does not create, the File for a saved audio name in a hidden folder under the
	 * external storage root. Callers check exists() themselves.
	 */
	public static File getFileLocal(String fileName)
	{
		File mediaFile = null;
		
		try
		{
			String root = Environment.getExternalStorageDirectory()
					.toString();		
	        File myDir = new File(root);
	        
	        if(!myDir.exists())
	        {
	        	mediaFile = null;
	        }
	        else
	        {
	        	// The path is root + "/.sys_oxizen/" + fileName. A null fileName becomes the
	        	// literal text "null" here.
	        	mediaFile = new File(myDir.getPath() + "/.sys_oxizen/" + fileName); 
	        }	        
		}
		catch(Exception e)
		{
			// Any exception is only logged, and the method then returns null.
			Log.w(Valid.TAG, e.getMessage());
		}
		
		return mediaFile;
	}
	

	/**
	 * Must run before showInterstitialAd is called, since that method uses mInterstitialAd without
	 * a null check.
	 */
	public void setupAdMobAds()
	{		
		mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ad_unit_id));
	    
	    mInterstitialAd.setAdListener(new AdListener() {
	        @Override
	        public void onAdClosed() {
	        	// Loading a new ad whenever one is closed keeps an ad ready for the next play
	        	// press.
	        	requestNewInterstitial();
	        }
	    });
	    
	    requestNewInterstitial();
	}
	
	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder()
	            .build();

	    mInterstitialAd.loadAd(adRequest);
	}
	
	void showInterstitialAd()
	{
		if (mInterstitialAd.isLoaded()) {
		    mInterstitialAd.show();
		}
	}
	
	@Override
	public void downloadFilesComplete(String detailsTitle, int detailsId) {
		Intent i = new Intent(this, PlayerActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	@Override
	public void anwserOk(int dialogCode) {
		
	}
	
	/**
	 * The bundle keys match the constants InfoCustomDialog reads in onCreateView.
	 */
	void showMessageDialog(int dialogCode, int iconId, String dialogMsg, String dialogOkTitle)
	{
		FragmentManager fm = getFragmentManager();
		InfoCustomDialog infoCustomDialog = new InfoCustomDialog();
		
		Bundle args = new Bundle();
		args.putInt("DIALOG_CODE", dialogCode);
		args.putInt("DIALOG_ICON", iconId);
		args.putString("DIALOG_MSG", dialogMsg);
		args.putString("DIALOG_BTN_TITLE_OK", dialogOkTitle);
		
		infoCustomDialog.setArguments(args);
		infoCustomDialog.setInfoCustomDialogListener(this);
		infoCustomDialog.show(fm, "fm_info_custom_dialog");		
	}	
}
