/*
 * Exercises PlayerActivity against Robolectric's MediaPlayer shadow. Setup stores one audio file,
 * writes the current title and saved file name into default preferences, and gives every media
 * source a 65-second length before building the screen. Time moves only through playFor, which
 * advances the main looper's clock, so the elapsed label, seek bar, end of track, background
 * effect and leftover scheduled work can be checked at exact points. mediaPlayer() reads the
 * activity's private player by reflection, so a test can hold one instance and see it reach END
 * after it is replaced or released.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerActivityTest extends AppTesting {

    ActivityController<PlayerActivity> screen;
    PlayerActivity player;

    @Before
    public void openPlayer() throws Exception {
        store("ox_audio_1.wav");
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.pref_current_guide_details_title), "Morning breath")
                .putString(app().getString(R.string.pref_current_audio_file_saved_name), "ox_audio_1.wav").commit();
        // MediaInfo(65_000, 0) gives each source a duration of 65,000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65_000, 0));
        screen = Robolectric.buildActivity(PlayerActivity.class).setup();
        player = screen.get();
    }

    void tap(int id) {
        player.findViewById(id).performClick();
    }

    int shown(int id) {
        return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    MediaPlayer mediaPlayer() {
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    void playFor(int seconds) {
        // idleFor moves the looper clock forward and runs every task due in that span, so periodic
        // updates fire as they would over real seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playsPausesSeeksAndRepeatsTheSavedFile() {
        assertEquals("Morning breath", text(R.id.tvSongTitle));
        tap(R.id.ibtnPlay);
        assertEquals(R.drawable.btn_pause, shown(R.id.ibtnPlay));
        playFor(10);
        // After 10 s the label may read 0:10 or 0:11, depending on where the updates fall.
        assertTrue(text(R.id.tvSongCurrentDuration).matches("0:1[01]"));
        assertEquals("1:05", text(R.id.tvSongTotalDuration));
        // 10,000 of 65,000 ms is about 15%, so a progress of 16 plus or minus 1 is accepted.
        assertEquals(16, ((SeekBar) player.findViewById(R.id.seekBarSong)).getProgress(), 1);

        tap(R.id.ibtnPlay);
        assertEquals(R.drawable.btn_play, shown(R.id.ibtnPlay));
        // Pausing flips the button back to the play image and shows the ready control.
        assertEquals(View.VISIBLE, player.findViewById(R.id.ibtnReady).getVisibility());
        tap(R.id.ibtnPlay);
        assertEquals(R.drawable.btn_pause, shown(R.id.ibtnPlay));

        SeekBar seekBar = player.findViewById(R.id.seekBarSong);
        seekBar.setProgress(60);
        // setProgress does not fire the touch callbacks, so the stop-tracking handler is called
        // directly to seek. 60% of 65,000 ms is 39,000 ms.
        player.onStopTrackingTouch(seekBar);
        playFor(1);
        assertTrue(seekBar.getProgress() >= 60);

        // The instance is kept before the track ends. From about 39 s, 30 more seconds pass the 65
        // s mark; with repeat not yet turned off, the button stays on pause while this instance is
        // ended.
        MediaPlayer finished = mediaPlayer();
        playFor(30);
        assertEquals(R.drawable.btn_pause, shown(R.id.ibtnPlay));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());

        // Turning repeat off saves false and dims the button to half alpha. The next 70 s then
        // outlast a whole 65 s track, which stops with the play image and the label reset to 0:00.
        tap(R.id.ibtnRepeat);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(app().getString(R.string.pref_is_repeat), true));
        assertEquals(0.5f, player.findViewById(R.id.ibtnRepeat).getAlpha(), 0f);
        playFor(70);
        assertEquals(R.drawable.btn_play, shown(R.id.ibtnPlay));
        assertEquals("0:00", text(R.id.tvSongCurrentDuration));

        tap(R.id.ibtnPlay);
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aPlayThatFailsForAMissingFileBuildsThePlayerAgainOnTheNextPress() throws Exception {
        // The first press fails because the file is gone. After restoring it, a second press must
        // build a new player that plays normally.
        stored("ox_audio_1.wav").delete();
        tap(R.id.ibtnPlay);
        store("ox_audio_1.wav");
        tap(R.id.ibtnPlay);
        playFor(10);
        assertTrue(text(R.id.tvSongCurrentDuration).matches("0:1[01]"));
    }

    @Test
    public void backAfterPauseReleasesThePlayerAndNothingRunsOnAfterTheScreen() {
        tap(R.id.ibtnPlay);
        tap(R.id.ibtnPlay);
        MediaPlayer paused = mediaPlayer();
        // Back after a pause, followed by the full teardown, must release the paused player and
        // leave no task on the main looper. A zero next-task time means nothing is scheduled.
        player.onBackPressed();
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        playFor(1);
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    int background() {
        // The root layout's background is expected to be a plain color drawable; otherwise the
        // cast fails.
        return ((ColorDrawable) player.findViewById(R.id.rlPlayerActivity).getBackground()).getColor();
    }

    @Test
    public void effectKeepsCyclingTheBackgroundPastItsFirstRoundUntilTurnedOff() {
        // After 95 s the background must still change over the next 10 s, so the effect keeps
        // going past that point.
        playFor(95);
        int afterFirstRound = background();
        playFor(10);
        assertNotEquals(afterFirstRound, background());

        tap(R.id.ibtnEffect);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(app().getString(R.string.pref_is_effect), true));
        assertEquals(0.5f, player.findViewById(R.id.ibtnEffect).getAlpha(), 0f);
        // After the effect is turned off, 6 s pass before sampling so that any change already
        // under way has run. The color must then hold for 10 s.
        playFor(6);
        int stopped = background();
        playFor(10);
        assertEquals(stopped, background());
    }

    @Test
    public void iconStepsThroughTheNineGuysAndWraps() {
        assertEquals(R.drawable.img_guy_01, shown(R.id.ibtnSongIcon));
        // Eight taps move from image 1 to image 9, and the ninth tap wraps back to image 1.
        for (int guy = 2; guy <= 9; guy++) {
            tap(R.id.ibtnSongIcon);
        }
        assertEquals(R.drawable.img_guy_09, shown(R.id.ibtnSongIcon));
        tap(R.id.ibtnSongIcon);
        assertEquals(R.drawable.img_guy_01, shown(R.id.ibtnSongIcon));
    }

    @Test
    public void adsLoadNothingAndTheAppGoesOn() {
        assertTrue(player.findViewById(R.id.adView) instanceof AdView);
        // With no ad loaded, SoundsActivity must still build, and its back button must finish it.
        SoundsActivity sounds = Robolectric.buildActivity(SoundsActivity.class).setup().get();
        sounds.findViewById(R.id.ibtnBack).performClick();
        assertTrue(sounds.isFinishing());
    }
}
