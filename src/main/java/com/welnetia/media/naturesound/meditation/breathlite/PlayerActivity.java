/*
 * Plays one saved audio file with play/pause, repeat and a color-cycling background effect, and
 * keeps the chosen settings in the default shared preferences. onCreate reads the title, file
 * name, repeat, effect and icon settings, and the first play press builds a MediaPlayer from a
 * file under external storage. While a player exists, a Runnable reposts itself every 100 ms on
 * the main Handler to refresh the seek bar and time labels; it reads the player, so it is removed
 * before the player is released on completion and on back. A CountDownTimer cycle steps the
 * background through the color list with 5-second fades and restarts itself while the effect is
 * on.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnetia.media.naturesound.meditation.breathlite.utils.Valid;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Acts as its own click, completion and seek bar listener, so each callback is told apart by view
 * id or by method rather than by separate listener objects.
 */
public class PlayerActivity extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

	SeekBar seekBarSong;
	TextView tvSongTitle;
	TextView tvSongCurrentDuration;
	TextView tvSongTotalDuration;

	ImageButton ibtnPlay;
	ImageButton ibtnReady;
	ImageButton ibtnRepeat;
	ImageButton ibtnEffect;
	ImageButton ibtnSongIcon;

	InterstitialAd mInterstitialAd;

	SharedPreferences sharedPrefs;
	SharedPreferences.Editor editor;

	String detailsTitle;
	String audioFileSavedName;

	/**
	 * Null until the first play press, a seek release or a completion builds it; only the failure
	 * path of setupSoundForPlay sets it back to null.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Created on the activity's thread, so the progress task runs there and may update views
	 * directly.
	 */
	private Handler mHandler = new Handler();

	RelativeLayout rlPlayerActivity;
	/**
	 * Mirrors the stored effect preference; BackgroundCountDownTimer.onFinish reads it to decide
	 * whether to start another cycle.
	 */
	boolean isBackgroundColorChangeAfter5s;
	private CountDownTimer bgCountDownTimer;

	final int colorWhite = Color.parseColor("#ffffff");
	/**
	 * onTick wraps from the last entry back to the first, and doEffect sizes one cycle from this
	 * length.
	 */
	String[] colorCodeList = {
			"#1abc9c", "#2ecc71", "#3498db", "#9b59b6",
			"#34495e", "#f1c40f", "#e67e22", "#e74c3c",
			"#16a085", "#27ae60", "#2980b9", "#8e44ad",
			"#2c3e50", "#f39c12", "#d35400", "#c0392b", };

	/**
	 * Index of the color the next fade starts from; doEffect never resets it, so each new cycle
	 * continues from where the last one stopped.
	 */
	int startColorId;

	int secondsUntilFinished = 0;
	/**
	 * Tick period in milliseconds for the background timer, giving one tick per second.
	 */
	private final long interval = 1 * 1000;

	int intNumberHH;
	int intNumberMM;
	int intNumberSS;

	int intHH;
	int intMM;
	int intSS;
	int intTotalSS;
	/**
	 * The seconds-remaining value at which the next fade starts; doEffect sets it and onTick
	 * lowers it by 5 after each fade.
	 */
	int intAfter5;
	int intSecondsRemaining;

	Thread t;

	int timeRefresh = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Both strings fall back to the same default when nothing was stored; the title is shown
		// as it is, and the file name is used only when a player is built.
		detailsTitle = sharedPrefs.getString(getString(R.string.pref_current_guide_details_title), "10110");
		audioFileSavedName = sharedPrefs.getString(getString(R.string.pref_current_audio_file_saved_name), "10110");

		rlPlayerActivity = (RelativeLayout) findViewById(R.id.rlPlayerActivity);

		// initializing seek bar
		seekBarSong = (SeekBar) findViewById(R.id.seekBarSong);
		seekBarSong.setOnSeekBarChangeListener(this);

		seekBarSong.setProgress(0);
		// With a maximum of 100, the bar takes the value from Valid.getProgressPercentage, and
		// onStopTrackingTouch turns it back into a position with Valid.progressToTimer.
		seekBarSong.setMax(100);

		Typeface typeChampagne = Typeface.createFromAsset(getAssets(), "font/champagne_limousines.ttf");

		tvSongCurrentDuration = (TextView) findViewById(R.id.tvSongCurrentDuration);
		tvSongCurrentDuration.setTypeface(typeChampagne);
		tvSongTotalDuration = (TextView) findViewById(R.id.tvSongTotalDuration);
		tvSongTotalDuration.setTypeface(typeChampagne);

		tvSongTitle = (TextView) findViewById(R.id.tvSongTitle);
		tvSongTitle.setText(detailsTitle);
		tvSongTitle.setTypeface(typeChampagne);

		// Setting Buttons
		ibtnPlay = (ImageButton) findViewById(R.id.ibtnPlay);
		ibtnPlay.setOnClickListener(this);

		ibtnRepeat = (ImageButton) findViewById(R.id.ibtnRepeat);
		ibtnRepeat.setColorFilter(colorWhite);
		// Repeat is not cached in a field; its alpha here and every later repeat check read the
		// preference directly, defaulting to on.
		ibtnRepeat.setAlpha(setAlpha(sharedPrefs.getBoolean(getString(R.string.pref_is_repeat), true)));
		ibtnRepeat.setOnClickListener(this);

		isBackgroundColorChangeAfter5s = sharedPrefs.getBoolean(getString(R.string.pref_is_effect), true);
		ibtnEffect = (ImageButton) findViewById(R.id.ibtnEffect);
		ibtnEffect.setColorFilter(colorWhite);
		ibtnEffect.setAlpha(setAlpha(isBackgroundColorChangeAfter5s));
		ibtnEffect.setOnClickListener(this);

		// Starts the background cycle at once when the effect is stored as on; the button only
		// reflects this through its alpha.
		if (isBackgroundColorChangeAfter5s) {
			doEffect();
		}

		ibtnReady = (ImageButton) findViewById(R.id.ibtnReady);
		ibtnReady.setOnClickListener(this);

		ibtnSongIcon = (ImageButton) findViewById(R.id.ibtnSongIcon);
		ibtnSongIcon.setOnClickListener(this);
		int currentIcon = sharedPrefs.getInt(getString(R.string.pref_current_icon_id), 9);
		// changeIcon both shows an image and advances the stored id, so the icon moves one step
		// each time this screen opens; with no stored id, the default 9 shows the first image and
		// stores 1.
		changeIcon(currentIcon);

		this.setupAdMobAds();

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.ibtnPlay:
				this.playSoundClick();
				break;
			case R.id.ibtnRepeat:
				setRepeat();
				break;
			case R.id.ibtnEffect:
				setEffect();
				break;
			case R.id.ibtnReady:
				// Hides the ready overlay without touching playback.
				ibtnReady.setVisibility(View.INVISIBLE);
				break;
			case R.id.ibtnSongIcon:
				changeIcon(sharedPrefs.getInt(getString(R.string.pref_current_icon_id), 9));
				break;

			default:
				break;
		}

	}

	/**
	 * Builds, prepares and starts a fresh player from the stored file, then swaps the button to
	 * pause and starts the 100 ms progress updates. It runs on a first press, after a seek with no
	 * player, and on every completion, where the previous player is released first.
	 */
	void setupSoundForPlay(String fileName) {
		try {

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);

			FileDescriptor fileDescriptor = getSoundFileLocal(fileName);

			mediaPlayer.setDataSource(fileDescriptor);
			// prepare blocks until the file is ready, so start can follow right away.
			mediaPlayer.prepare();
			mediaPlayer.start();

			ibtnPlay.setImageResource(R.drawable.btn_pause);
			ibtnReady.setVisibility(View.INVISIBLE);

			/** Update Progress Bar */
			updateProgressBar();

		} catch (Exception e) {
			// A player that could not be prepared is dropped, so the next press builds it again.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Opens the file and returns its descriptor, or null when the file is absent or any step
	 * throws; the stream is kept open here, since closing it would invalidate the descriptor
	 * passed to setDataSource.
	 */
	private FileDescriptor getSoundFileLocal(String fileName) {

		FileInputStream fileIn;
		FileDescriptor retval = null;

		try {
			File mediaFile = getFileLocal(fileName);
			if (mediaFile.exists()) {
				fileIn = new FileInputStream(mediaFile); // create a new FileInputStream object
				retval = fileIn.getFD();
			} else {
				retval = null;
			}
		} catch (Exception e) {}

		return retval;
	}

	/**
	 * Resolves the name inside a hidden folder under the external storage root, so a.mp3 becomes
	 * root/.sys_oxizen/a.mp3; returns null if the root does not exist or the lookup throws.
	 */
	public static File getFileLocal(String fileName) {

		File retval = null;

		try {

			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root);
			if (!myDir.exists()) {
				retval = null;
			} else {
				retval = new File(myDir.getPath() + "/.sys_oxizen/" + fileName);
			}

		} catch (Exception e) {
			Log.w(Valid.TAG, e.getMessage());
		}

		return retval;
	}

	/**
	 * Cycles through three states: with no player it builds and starts one, while playing it
	 * pauses and shows the ready overlay, and while paused it resumes and hides the overlay.
	 */
	void playSoundClick() {

		if (mediaPlayer == null) {
			setupSoundForPlay(audioFileSavedName);
		} else {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				ibtnPlay.setImageResource(R.drawable.btn_play);
				ibtnReady.setVisibility(View.VISIBLE);
			} else {
				mediaPlayer.start();
				ibtnPlay.setImageResource(R.drawable.btn_pause);
				ibtnReady.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Toggles the effect from the stored preference rather than the field; turning it off saves
	 * false and cancels the running cycle, and turning it on saves true and starts a new cycle
	 * through doEffect.
	 */
	void setEffect() {
		if (sharedPrefs.getBoolean(getString(R.string.pref_is_effect), true)) {
			isBackgroundColorChangeAfter5s = false;

			editor = sharedPrefs.edit();
			editor.putBoolean(getString(R.string.pref_is_effect), false);
			editor.commit();
			ibtnEffect.setAlpha(setAlpha(false));

			if (bgCountDownTimer != null) {
				bgCountDownTimer.cancel();
			}

		} else {
			isBackgroundColorChangeAfter5s = true;

			editor = sharedPrefs.edit();
			editor.putBoolean(getString(R.string.pref_is_effect), true);
			editor.commit();
			ibtnEffect.setAlpha(setAlpha(true));

			doEffect();
		}
	}

	void doEffect() {
		// one full cycle gives every color 5 seconds
		int totalSeconds = colorCodeList.length * 5;
		// Fades begin 2 seconds into a cycle and then every 5 seconds: with 16 colors,
		// totalSeconds is 80, the timer runs 80000 ms, and fades start at 78, 73, ... 3 seconds
		// remaining, which is 16 fades, one per color.
		intAfter5 = totalSeconds - 2;
		long startTime = totalSeconds * 1000;

		// Cancelling first keeps a single timer driving the background when the effect is turned
		// on again or a cycle restarts.
		if (bgCountDownTimer != null) {
			bgCountDownTimer.cancel();
		}

		bgCountDownTimer = new BackgroundCountDownTimer(startTime, interval);
		bgCountDownTimer.start();
	}

	/**
	 * Flips the stored repeat flag and brightens or dims the button to match; onCompletion reads
	 * the flag when a track ends.
	 */
	void setRepeat() {
		if (sharedPrefs.getBoolean(getString(R.string.pref_is_repeat), true)) {

			editor = sharedPrefs.edit();
			editor.putBoolean(getString(R.string.pref_is_repeat), false);
			editor.commit();
			ibtnRepeat.setAlpha(setAlpha(false));
		} else {

			editor = sharedPrefs.edit();
			editor.putBoolean(getString(R.string.pref_is_repeat), true);
			editor.commit();
			ibtnRepeat.setAlpha(setAlpha(true));
		}
	}

	/**
	 * Maps an on or off setting to the full or reduced button alpha held in Valid; it only returns
	 * the value and does not set it on any view.
	 */
	float setAlpha(boolean isActive) {
		return isActive ? Valid.alpha10 : Valid.alpha05;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops the progress updates and releases the finished player before a new one is built, so
		// the updates never read it.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mediaPlayer.release();

		setupSoundForPlay(audioFileSavedName);

		// With repeat off, the new player is still built and started, then paused at once, so the
		// track waits at its start with the play icon and the ready overlay shown.
		if (!sharedPrefs.getBoolean(getString(R.string.pref_is_repeat), true)) {
			mediaPlayer.pause();
			ibtnPlay.setImageResource(R.drawable.btn_play);
			ibtnReady.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the progress updates during a drag so they do not move the thumb away from the
		// finger.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);

		try {
			if (mediaPlayer != null) {
				int totalDuration = mediaPlayer.getDuration();
				// Converts the bar's 0 to 100 progress and the track length into the position
				// passed to seekTo.
				int currentPosition = Valid.progressToTimer(seekBar.getProgress(), totalDuration);

				mediaPlayer.seekTo(currentPosition);
				updateProgressBar();
			} else {
				// Releasing the bar before any player exists starts playback from the beginning
				// rather than from the chosen point.
				setupSoundForPlay(audioFileSavedName);
			}
		} catch (Exception e) {}
	}

	/**
	 * Update timer on seekbar
	 */
	public void updateProgressBar() {
		// Posts a single run of the update task, which then keeps reposting itself, so this starts
		// a loop that only removeCallbacks ends.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// Reads the current player on every run, which is why the task is removed from the
			// handler before that player is released.
			long totalDuration = mediaPlayer.getDuration();
			long currentDuration = mediaPlayer.getCurrentPosition();

			tvSongTotalDuration.setText(Valid.milliSecondsToTimer(totalDuration));
			tvSongCurrentDuration.setText(Valid.milliSecondsToTimer(currentDuration));

			int progress = Valid.getProgressPercentage(currentDuration, totalDuration);
			seekBarSong.setProgress(progress);

			// Reposting every 100 ms keeps the labels and the bar close to the playback position
			// without a separate timer thread.
			mHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Fades a view's background between two colors, with ArgbEvaluator blending each channel; one
	 * ColorDrawable is reused and set again on every frame. A negative duration leaves the
	 * animator's default length.
	 */
	public static void animateBetweenColors(final View viewToAnimateItBackground, final int colorFrom, final int colorTo, final int durationInMs) {
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private ColorDrawable colorDrawable = new ColorDrawable(colorFrom);

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				colorDrawable.setColor((int) animator.getAnimatedValue());
				viewToAnimateItBackground.setBackgroundDrawable(colorDrawable);
			}

		});
		if (durationInMs >= 0) {
			colorAnimation.setDuration(durationInMs);
		}
		colorAnimation.start();
	}

	@Override
	public void onBackPressed() {
		// The progress updates stop and the player is released, playing or paused; it is stopped
		// first while it plays.
		if (mediaPlayer != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running background cycle would otherwise go on restarting after the screen is gone.
		if (bgCountDownTimer != null) {
			bgCountDownTimer.cancel();
		}
	}

	/**
	 * Advances the icon one step: ids 1 to 8 show the next image and store the next id, 9 wraps to
	 * the first image and id 1, and any other value falls back to the ninth image with id 9, so
	 * the stored id always names the image on screen.
	 */
	public void changeIcon(int iconId) {
		editor = sharedPrefs.edit();
		switch (iconId) {
			case 1:
				ibtnSongIcon.setImageResource(R.drawable.img_guy_02);
				editor.putInt(getString(R.string.pref_current_icon_id), 2);
				break;
			case 2:
				ibtnSongIcon.setImageResource(R.drawable.img_guy_03);
				editor.putInt(getString(R.string.pref_current_icon_id), 3);
				break;
			case 3:
				ibtnSongIcon.setImageResource(R.drawable.img_guy_04);
				editor.putInt(getString(R.string.pref_current_icon_id), 4);
				break;
			case 4:
				ibtnSongIcon.setImageResource(R.drawable.img_guy_05);
				editor.putInt(getString(R.string.pref_current_icon_id), 5);
				break;
			case 5:
				ibtnSongIcon.setImageResource(R.drawable.img_guy_06);
				editor.putInt(getString(R.string.pref_current_icon_id), 6);
				break;
			case 6:
				ibtnSongIcon.setImageResource(R.drawable.img_guy_07);
				editor.putInt(getString(R.string.pref_current_icon_id), 7);
				break;
			case 7:
				ibtnSongIcon.setImageResource(R.drawable.img_guy_08);
				editor.putInt(getString(R.string.pref_current_icon_id), 8);
				break;
			case 8:
				ibtnSongIcon.setImageResource(R.drawable.img_guy_09);
				editor.putInt(getString(R.string.pref_current_icon_id), 9);
				break;
			case 9:
				ibtnSongIcon.setImageResource(R.drawable.img_guy_01);
				editor.putInt(getString(R.string.pref_current_icon_id), 1);
				break;
			default:
				ibtnSongIcon.setImageResource(R.drawable.img_guy_09);
				editor.putInt(getString(R.string.pref_current_icon_id), 9);
				break;
		}

		editor.commit();
	}

	/**
	 * Loads a banner into the layout's AdView using a default request.
	 */
	public void setupAdMobAds() {
		AdView mAdView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder()
				.build();

		mAdView.loadAd(adRequest);

	}

	/**
	 * Countdown for one color cycle; its callbacks run on the thread that started it, so they can
	 * read the activity's fields and animate its layout.
	 */
	public class BackgroundCountDownTimer extends CountDownTimer {

		public BackgroundCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			// A new cycle, with its target reset, starts only while the effect is on; turning it
			// off in setEffect also cancels the running timer.
			if (isBackgroundColorChangeAfter5s) {
				doEffect();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			intNumberHH = (int) (millisUntilFinished / (1000 * 60 * 60));
			intNumberMM = (int) ((millisUntilFinished / (1000 * 60)) % 60);
			intNumberSS = (int) (millisUntilFinished / 1000) % 60;

			// Whole seconds left, compared for equality with intAfter5, so a fade starts only on a
			// tick that lands exactly on that second.
			intSecondsRemaining = (int) millisUntilFinished / 1000;

			if (intSecondsRemaining == intAfter5) {
				final int colorFrom, colorTo;
				// Fades to the next color in order; at the last index it fades back to the first
				// entry and resets the index, so index 15 fades from entry 15 to entry 0.
				if (startColorId < colorCodeList.length - 1) {
					colorFrom = Color.parseColor(colorCodeList[startColorId]);
					colorTo = Color.parseColor(colorCodeList[startColorId + 1]);
					startColorId = startColorId + 1;
				} else {
					startColorId = colorCodeList.length - 1;
					colorFrom = Color.parseColor(colorCodeList[startColorId]);
					colorTo = Color.parseColor(colorCodeList[0]);
					startColorId = 0;
				}

				// Each fade lasts 5000 ms, the same as the gap between fade starts, so one fade
				// finishes as the next begins.
				animateBetweenColors(rlPlayerActivity, colorFrom, colorTo, 5000);

				// Moves the target 5 seconds further down the countdown for the next fade.
				intAfter5 = intAfter5 - 5;
			}

		}

	}

}
