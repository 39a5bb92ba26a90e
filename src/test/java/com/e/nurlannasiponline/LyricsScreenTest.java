/*
 * Opens the lyrics screen, songs_text, through a row's text icon and checks that it shares
 * playback with the main screen through MainActivity's static player, playing index and flags.
 * Each test loads the three-song catalogue, whose name order is Ak-Bata, Bayan, Cholpon. It then
 * builds the screen from the intent that the main screen actually started. The controller field
 * lets a test destroy one screen before it opens another.
 */
package com.e.nurlannasiponline;

import static com.e.nurlannasiponline.Host.click;
import static com.e.nurlannasiponline.Host.image;
import static com.e.nurlannasiponline.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LyricsScreenTest {
    private MainActivity main;
    private ActivityController<songs_text> controller;

    @Before
    public void launch() throws Exception {
        Host.catalogue(Host.SONGS);
        main = Host.launch();
    }

    /** Taps a row's text icon and starts the screen that the main screen asked for. */
    private songs_text open(int position) {
        // Host.row builds a fresh view bound to this position, so the tap reaches that row's icon.
        // Idling afterwards lets posted work run before the started intent is read.
        Host.row(main, position).findViewById(R.id.textIcon).performClick();
        Host.idle(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(songs_text.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(songs_text.class, intent).setup();
        Host.idle(0);
        return controller.get();
    }

    @Test
    public void textIconOpensLyricsOfThatRowAndPlaysIt() {
        // Position 2 in name order is Cholpon, which is stream 'C'. The screen receives the
        // position extra, and that song becomes the shared playing index.
        songs_text lyrics = open(2);
        assertEquals(2, lyrics.getIntent().getIntExtra("position", -1));
        assertEquals(2, MainActivity.indexOfPlayingSong);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(Host.stream('C'), Host.playing());
    }

    @Test
    public void lyricsScreenShowsSongAndPlayerState() {
        // Shuffle is turned on from the main screen first, so the shuffle icon here comes from
        // shared state. Row 0's name keeps 17 characters plus an ellipsis, not the main list's 15.
        // The 214 s total shows as 03:35 by the +1 s rule.
        click(main, R.id.shuffleBtn);
        songs_text lyrics = open(0);
        assertEquals("Ak-Bata aylanaiyn...", text(lyrics, R.id.songName));
        // The "_n" between lyric lines in the catalogue is shown as a real newline.
        assertEquals("Ak-Bata aylanaiyn kelechek 1\nAk-Bata aylanaiyn kelechek 2", text(lyrics, R.id.songText));
        assertEquals(R.drawable.pause, image(lyrics, R.id.playButton));
        assertEquals(R.drawable.shuffle, image(lyrics, R.id.shuffleBtn));
        assertEquals(R.drawable.repeat_button_unactive, image(lyrics, R.id.repeatButton));
        assertEquals("03:35", text(lyrics, R.id.timeAllText));
        assertEquals(R.drawable.previous_unactive, image(lyrics, R.id.prevButtonImage));
    }

    @Test
    public void textSizeStaysBetween14And50AcrossLaunches() {
        songs_text lyrics = open(0);
        TextView text = lyrics.findViewById(R.id.songText);
        // The tap counts are meant to go past both bounds. The size stops at 14 sp and at 50 sp
        // rather than going beyond them.
        for (int i = 0; i < 10; i++) lyrics.findViewById(R.id.minusImageView2).performClick();
        assertEquals(sp(14), text.getTextSize(), 0.01);
        for (int i = 0; i < 40; i++) lyrics.findViewById(R.id.plusImageView).performClick();
        assertEquals(sp(50), text.getTextSize(), 0.01);

        // The new screen opened for row 1 still shows 50 sp, so the chosen size outlives the
        // destroyed activity.
        controller.pause().stop().destroy();
        lyrics = open(1);
        assertEquals(sp(50), ((TextView) lyrics.findViewById(R.id.songText)).getTextSize(), 0.01);
    }

    /**
     * getTextSize() returns pixels, so the expected sp value is converted with the same display
     * metrics.
     */
    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, main.getResources().getDisplayMetrics());
    }

    @Test
    public void lyricsControlsDrivePlayer() {
        songs_text lyrics = open(0);
        click(lyrics, R.id.playButton);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, image(lyrics, R.id.playButton));
        click(lyrics, R.id.playButton);
        assertTrue(MainActivity.mediaPlayer.isPlaying());

        // Changing song releases the old player, which reaches state END. MainActivity.mediaPlayer
        // is therefore re-read after each change rather than kept in a variable.
        MediaPlayer first = MainActivity.mediaPlayer;
        click(lyrics, R.id.nextButtonImage);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Starting from index 0, the third next is ignored at the last song, index 2, and the next
        // icon turns inactive.
        click(lyrics, R.id.nextButtonImage);
        click(lyrics, R.id.nextButtonImage);
        assertEquals(2, MainActivity.indexOfPlayingSong);
        assertEquals("Cholpon", text(lyrics, R.id.songName));
        assertEquals(R.drawable.next_unactive, image(lyrics, R.id.nextButtonImage));
        click(lyrics, R.id.prevButtonImage);
        assertEquals(1, MainActivity.indexOfPlayingSong);
        assertEquals(Host.stream('B'), Host.playing());
        assertEquals("Bayan 1\nBayan 2", text(lyrics, R.id.songText));

        click(lyrics, R.id.shuffleBtn);
        assertTrue(MainActivity.isShuffleActive);
        // Turning repeat on clears shuffle on this screen as well.
        click(lyrics, R.id.repeatButton);
        assertTrue(MainActivity.isRepeatActive);
        assertFalse(MainActivity.isShuffleActive);
        assertEquals(R.drawable.shuffle_unactive, image(lyrics, R.id.shuffleBtn));

        SeekBar bar = lyrics.findViewById(R.id.seekBar);
        // A user drag to progress 30, counted in seconds, seeks the player to 30 × 1000 = 30000
        // ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
        Host.idle(0);
        assertEquals(30000, MainActivity.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void backClosesLyricsAndMainScreenResyncs() {
        songs_text lyrics = open(0);
        click(lyrics, R.id.repeatButton);
        click(lyrics, R.id.nextButtonImage);
        click(lyrics, R.id.playButton);

        // Before back, the test turned repeat on, moved next to index 1 and paused. Tearing the
        // screen down resumes the main screen, which redraws from shared state. It shows repeat
        // active, the play icon because playback is paused, previous active because index 1 is not
        // the first song, and the 03:35 total.
        click(lyrics, R.id.backButtonImageView);
        assertTrue(lyrics.isFinishing());
        controller.pause().stop().destroy();
        Host.idle(0);
        assertEquals(R.drawable.repeat_button, image(main, R.id.repeatBtn));
        assertEquals(R.drawable.play, image(main, R.id.playButtonImage));
        assertEquals(R.drawable.previous, image(main, R.id.prevButtonImageView));
        assertEquals("03:35", text(main, R.id.timeAllText));
    }

    @Test
    public void lyricsFollowSongChangesMadeElsewhere() {
        songs_text lyrics = open(2);
        // Cholpon, at index 2, is the last song. After its 214 s, with neither repeat nor shuffle
        // on, playback wraps to index 0 and the open screen follows.
        Host.idle(Host.DURATION);
        assertEquals(0, MainActivity.indexOfPlayingSong);
        assertEquals("Ak-Bata aylanaiyn...", text(lyrics, R.id.songName));

        // The notification's next receiver changes the song from outside this screen, and the
        // screen still updates its name.
        main.sendBroadcast(new Intent(main, NotificationRecevierNext.class));
        Host.idle(0);
        assertEquals(1, MainActivity.indexOfPlayingSong);
        assertEquals("Bayan", text(lyrics, R.id.songName));

        // Onto the last song and back onto the first: the screen follows both.
        main.sendBroadcast(new Intent(main, NotificationRecevierNext.class));
        Host.idle(0);
        assertEquals("Cholpon", text(lyrics, R.id.songName));
        // Both previous broadcasts take effect before a single idle, taking the index from 2 to 0.
        main.sendBroadcast(new Intent(main, NotificationReceiverPrev.class));
        main.sendBroadcast(new Intent(main, NotificationReceiverPrev.class));
        Host.idle(0);
        assertEquals(0, MainActivity.indexOfPlayingSong);
        assertEquals("Ak-Bata aylanaiyn kelechek 1\nAk-Bata aylanaiyn kelechek 2", text(lyrics, R.id.songText));
    }

    @Test
    public void ringingCallPausesOnLyricsScreen() {
        songs_text lyrics = open(0);
        Host.idle(2000);
        assertEquals(2, Host.callListeners(lyrics)); // one for each screen, however many ticks
        // The screen's own listener, as registered with the TelephonyManager (the main screen's pauses too).
        lyrics.phoneStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        // About 2000 ms had played before the ring, checked with 50 ms tolerance.
        assertEquals(2000, MainActivity.lengthOfPausedMusic, 50);
        assertEquals(R.drawable.play, image(lyrics, R.id.playButton));
    }

    @Test
    public void bufferedPartIsShownInSeconds() {
        songs_text lyrics = open(0);
        // The listener is read by reflection from MediaPlayer's private field. 40% of 214 s is
        // 85.6, which is shown as 85, so secondary progress is in whole seconds and truncated.
        MediaPlayer.OnBufferingUpdateListener listener =
                ReflectionHelpers.getField(MainActivity.mediaPlayer, "mOnBufferingUpdateListener");
        listener.onBufferingUpdate(MainActivity.mediaPlayer, 40);
        assertEquals(85, ((SeekBar) lyrics.findViewById(R.id.seekBar)).getSecondaryProgress());
    }

    @Test
    public void timesAreFormatted() {
        songs_text lyrics = open(0);
        // Position formatting uses the seconds as given, so 75 becomes 01:15. The total-time
        // setter adds one second: 184 becomes 185, shown as 03:05. Likewise 5999 becomes 6000,
        // shown as 100:00, so minutes are not capped at two digits.
        assertEquals("01:15", lyrics.convertCurrentPositionToTime(75));
        lyrics.setAllTimeTextView(184);
        assertEquals("03:05", text(lyrics, R.id.timeAllText));
        lyrics.setAllTimeTextView(5999);
        assertEquals("100:00", text(lyrics, R.id.timeAllText));
    }
}
