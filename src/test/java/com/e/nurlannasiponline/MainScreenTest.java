/*
 * Checks the main screen from launch onward. This covers the list built from the catalogue file,
 * the play, next, previous, shuffle and repeat controls, the seek bar, favourites, back, ringing
 * calls and offline behaviour. @Before writes the three-song catalogue, and a test that needs a
 * different catalogue overwrites it before launching. Results are read from MainActivity's static
 * state (player, playing index, paused length, flags) and from icons, toasts and started intents.
 */
package com.e.nurlannasiponline;

import static com.e.nurlannasiponline.Host.click;
import static com.e.nurlannasiponline.Host.image;
import static com.e.nurlannasiponline.Host.row;
import static com.e.nurlannasiponline.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so that a test can set a null active network to look offline, then restore the saved
     * one.
     */
    private ConnectivityManager connectivity;

    @Before
    public void catalogue() throws Exception {
        Host.catalogue(Host.SONGS);
        connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    @Test
    public void startListsCatalogueInNameOrderAndSkipsSongWithoutYear() throws Exception {
        // The third entry has only a name and a time, with no year, text or audio. It is left out,
        // leaving two rows, and the error toast still appears alongside the listed songs.
        Host.catalogue("{\"songs\": [" + Host.song("Cholpon", 2018) + "," + Host.song("Ak-Bata aylanaiyn kelechek", 2021)
                + ", {\"name\": \"Bayan\", \"time\": \"01:00\"}]}");
        MainActivity main = Host.launch();

        assertEquals("Нурлан Насип ырлары", text(main, R.id.titleTextView));
        assertEquals(2, Host.rows(main));
        View first = row(main, 0);
        // Rows are numbered with two digits starting at 01. The 26-character name is cut to its
        // first 15 characters plus an ellipsis, while Cholpon stays whole.
        assertEquals("01", text(first, R.id.numTextView));
        assertEquals("Ak-Bata aylanai...", text(first, R.id.nameTextView));
        assertEquals("03:35", text(first, R.id.durationTextView));
        assertEquals("2021", text(first, R.id.yearTextView));
        assertEquals(R.drawable.heart_icon, image(first, R.id.heartImage));
        assertEquals("02", text(row(main, 1), R.id.numTextView));
        assertEquals("Cholpon", text(row(main, 1), R.id.nameTextView));
        assertEquals("Бир жерден ката кетти!", Host.toast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.refreshImg).getVisibility());
    }

    @Test
    public void namesAreCutFromFifteenCharacters() throws Exception {
        // This is the boundary of the cut. A 14-character name is shown unchanged, while a name of
        // exactly 15 characters gets the ellipsis with nothing removed.
        Host.catalogue("{\"songs\": [" + Host.song("Abcdefghijklmn", 2000) + "," + Host.song("Bcdefghijklmnop", 2001) + "]}");
        MainActivity main = Host.launch();

        assertEquals("Abcdefghijklmn", text(row(main, 0), R.id.nameTextView));
        assertEquals("Bcdefghijklmnop...", text(row(main, 1), R.id.nameTextView));
    }

    @Test
    public void offlineStartThenRefreshLoadsBothOrders() throws Exception {
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, launch loads nothing, shows the offline toast and shows the
        // refresh icon; refreshing while still offline changes nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Host.launch();
        assertEquals("Интернетти кошуңуз!", Host.toast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.refreshImg).getVisibility());
        assertEquals(0, Host.rows(main));

        click(main, R.id.refreshImg);
        assertEquals(View.VISIBLE, main.findViewById(R.id.refreshImg).getVisibility());
        assertEquals(0, Host.rows(main));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once online, refresh hides its icon and loads all three songs in name order, with Bayan
        // at index 1.
        click(main, R.id.refreshImg);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.refreshImg).getVisibility());
        assertEquals(3, Host.rows(main));
        assertEquals("Bayan", text(row(main, 1), R.id.nameTextView));

        // A refresh during playback reloads the list and resets playback: index -1, player stopped
        // and the play icon shown.
        row(main, 2).performClick();
        click(main, R.id.refreshImg);
        assertEquals(-1, MainActivity.indexOfPlayingSong);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, image(main, R.id.playButtonImage));
        assertEquals(3, Host.rows(main));

        // By date sorts newest year first: Ak-Bata 2021, Cholpon 2018, Bayan 2015.
        Host.menu(main, R.id.byDate);
        assertEquals("Cholpon", text(row(main, 1), R.id.nameTextView));
        assertEquals("2015", text(row(main, 2), R.id.yearTextView));
    }

    @Test
    public void unreadableOrEmptyCatalogue() throws Exception {
        // A catalogue path with no file behind it gives the error toast and an empty list.
        System.setProperty("firestore.data", "target/missing.json");
        MainActivity main = Host.launch();
        assertEquals("Бир жерден ката кетти!", Host.toast());
        assertEquals(0, Host.rows(main));

        // With an empty song array, play has nothing to choose, so the index stays -1 and no
        // service starts.
        Host.catalogue("{\"songs\": []}");
        main = Host.launch();
        click(main, R.id.playButtonImage);
        assertEquals(-1, MainActivity.indexOfPlayingSong);
        assertNull(Host.app().getNextStartedService());
    }

    @Test
    public void playButtonPlaysPausesAndResumes() throws Exception {
        MainActivity main = Host.launch();

        // Play with no song chosen starts index 0, the first song in list order, as stream 'A'. It
        // also starts MusicService with the song's full name as an extra, not the shortened
        // display name.
        click(main, R.id.playButtonImage);
        assertEquals(0, MainActivity.indexOfPlayingSong);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(Host.stream('A'), Host.playing());
        assertEquals(R.drawable.pause, image(main, R.id.playButtonImage));
        Intent service = Host.app().getNextStartedService();
        assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
        assertEquals("Ak-Bata aylanaiyn kelechek", service.getStringExtra("name"));

        // Pausing after 5 s saves the position in lengthOfPausedMusic and stops the service.
        Host.idle(5000);
        click(main, R.id.playButtonImage);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(5000, MainActivity.lengthOfPausedMusic, 50);
        assertEquals(R.drawable.play, image(main, R.id.playButtonImage));
        assertEquals(MusicService.class.getName(), Host.app().getNextStoppedService().getComponent().getClassName());

        // Three seconds spent paused leave the saved value unchanged. Resuming seeks to that
        // value, resets it to 0 and shows the pause icon again.
        Host.idle(3000);
        int kept = MainActivity.lengthOfPausedMusic;
        click(main, R.id.playButtonImage);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(kept, MainActivity.mediaPlayer.getCurrentPosition(), 50);
        assertEquals(0, MainActivity.lengthOfPausedMusic);
        assertEquals(R.drawable.pause, image(main, R.id.playButtonImage));
    }

    @Test
    public void tappingRowPlaysItHighlighted() throws Exception {
        MainActivity main = Host.launch();

        row(main, 1).performClick();
        Host.idle(0);
        assertEquals(1, MainActivity.indexOfPlayingSong);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(Host.stream('B'), Host.playing());
        assertEquals("03:35", text(main, R.id.timeAllText));
        // Only the playing row gets the playing background; the other rows keep the normal one.
        assertEquals(R.drawable.listview_songs_playing_background, shadowOf(row(main, 1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.listview_songs_background, shadowOf(row(main, 0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void nextAndPreviousStopAtTheEnds() throws Exception {
        MainActivity main = Host.launch();
        row(main, 0).performClick();
        // On the first song, previous is inactive and next is active.
        assertEquals(R.drawable.previous_unactive, image(main, R.id.prevButtonImageView));
        assertEquals(R.drawable.next, image(main, R.id.nextButtonImageView));

        click(main, R.id.nextButtonImageView);
        click(main, R.id.nextButtonImageView);
        assertEquals(2, MainActivity.indexOfPlayingSong);
        assertEquals(Host.stream('C'), Host.playing());
        assertEquals(R.drawable.next_unactive, image(main, R.id.nextButtonImageView));
        // Next on the last song is ignored: the index stays 2 and playback goes on.
        click(main, R.id.nextButtonImageView);
        assertEquals(2, MainActivity.indexOfPlayingSong);
        assertTrue(MainActivity.mediaPlayer.isPlaying());

        click(main, R.id.prevButtonImageView);
        assertEquals(1, MainActivity.indexOfPlayingSong);
        assertEquals(Host.stream('B'), Host.playing());
        assertEquals(R.drawable.previous, image(main, R.id.prevButtonImageView));
        assertEquals(R.drawable.next, image(main, R.id.nextButtonImageView));
    }

    @Test
    public void shuffleAndRepeatDecideWhatPlaysAtTheEnd() throws Exception {
        MainActivity main = Host.launch();
        // Shuffle and repeat exclude each other, so turning repeat on switches shuffle off. A
        // second tap turns repeat off.
        click(main, R.id.shuffleBtn);
        assertTrue(MainActivity.isShuffleActive);
        assertEquals(R.drawable.shuffle, image(main, R.id.shuffleBtn));
        click(main, R.id.repeatBtn);
        assertTrue(MainActivity.isRepeatActive);
        assertFalse(MainActivity.isShuffleActive);
        assertEquals(R.drawable.shuffle_unactive, image(main, R.id.shuffleBtn));
        assertEquals(R.drawable.repeat_button, image(main, R.id.repeatBtn));
        click(main, R.id.repeatBtn);
        assertFalse(MainActivity.isRepeatActive);

        // With neither mode on, the end of the last song after 214 s wraps to index 0 and plays
        // stream 'A'. The first recorded broadcast is the music_changed action.
        row(main, 2).performClick();
        Host.idle(Host.DURATION);
        assertEquals(0, MainActivity.indexOfPlayingSong);
        assertEquals(Host.stream('A'), Host.playing());
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals("music_changed", Host.app().getBroadcastIntents().get(0).getAction());

        // With repeat on, the end of the song builds a new player, hence assertNotSame, but
        // playback stays on index 0.
        click(main, R.id.repeatBtn);
        MediaPlayer ended = MainActivity.mediaPlayer;
        Host.idle(Host.DURATION);
        assertNotSame(ended, MainActivity.mediaPlayer);
        assertEquals(0, MainActivity.indexOfPlayingSong);
        assertTrue(MainActivity.mediaPlayer.isPlaying());

        // Shuffle may pick any index, so the expected stream is derived from the index actually
        // chosen, mapping 0, 1 and 2 to A, B and C.
        click(main, R.id.shuffleBtn);
        ended = MainActivity.mediaPlayer;
        Host.idle(Host.DURATION);
        assertNotSame(ended, MainActivity.mediaPlayer);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(Host.stream("ABC".charAt(MainActivity.indexOfPlayingSong)), Host.playing());
    }

    @Test
    public void seekBarDragSeeksAndTimeFollows() throws Exception {
        MainActivity main = Host.launch();
        row(main, 0).performClick();
        SeekBar bar = main.findViewById(R.id.seekBar);
        // The seek bar counts seconds, so its max is 214 for 214000 ms. Dragging to 42 seeks to
        // 42000 ms. 1.5 s later the position is 43500 ms, shown as progress 43 and 00:43.
        assertEquals(214, bar.getMax());

        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 42, true);
        Host.idle(0);
        assertEquals(42000, MainActivity.mediaPlayer.getCurrentPosition());
        Host.idle(1500);
        assertEquals(43, bar.getProgress());
        assertEquals("00:43", text(main, R.id.currentTimeText));
    }

    @Test
    public void bufferedPartIsShownInSeconds() throws Exception {
        MainActivity main = Host.launch();
        MediaPlayer first = MainActivity.mediaPlayer;
        click(main, R.id.playButtonImage);

        // The listener is taken by reflection from the player that existed before play was tapped.
        // 40% of 214 s is 85.6, which is shown as 85.
        MediaPlayer.OnBufferingUpdateListener listener = ReflectionHelpers.getField(first, "mOnBufferingUpdateListener");
        listener.onBufferingUpdate(first, 40);
        assertEquals(85, ((SeekBar) main.findViewById(R.id.seekBar)).getSecondaryProgress());
    }

    @Test
    public void heartIsKeptAndFavouritesListFollowsIt() throws Exception {
        MainActivity main = Host.launch();
        View bayan = row(main, 1);
        bayan.findViewById(R.id.heartImage).performClick();
        assertEquals(R.drawable.heart_red, image(bayan, R.id.heartImage));

        // On a second launch the heart is still kept on row 1 and is absent on row 0.
        main = Host.launch();
        assertEquals(R.drawable.heart_red, image(row(main, 1), R.id.heartImage));
        assertEquals(R.drawable.heart_icon, image(row(main, 0), R.id.heartImage));

        // The favourites view changes the title and lists only the one hearted song.
        Host.menu(main, R.id.favorite);
        assertEquals("Cүйүктүүлөр", text(main, R.id.titleTextView));
        assertEquals(1, Host.rows(main));
        row(main, 0).performClick();
        assertTrue(MainActivity.mediaPlayer.isPlaying());

        // Removing the heart from the playing favourite empties that list and resets playback to
        // index -1, stopped.
        row(main, 0).findViewById(R.id.heartImage).performClick();
        assertEquals(0, Host.rows(main));
        assertEquals(-1, MainActivity.indexOfPlayingSong);
        assertFalse(MainActivity.mediaPlayer.isPlaying());

        // Relaunched after the favourites view: a heart in the all-songs list leaves list and playback alone.
        main = Host.launch();
        row(main, 0).performClick();
        row(main, 1).findViewById(R.id.heartImage).performClick();
        assertEquals(3, Host.rows(main));
        assertTrue(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void backGoesHomeAndPlaybackGoesOn() throws Exception {
        MainActivity main = Host.launch();
        row(main, 0).performClick();

        // Back starts the home screen instead of finishing the activity, so playback continues.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
        assertTrue(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void ringingCallPausesAndKeepsPosition() throws Exception {
        MainActivity main = Host.launch();
        row(main, 0).performClick();
        Host.idle(3000);
        assertEquals(1, Host.callListeners(main));

        TelephonyManager telephony = main.getSystemService(TelephonyManager.class);
        // Setting the call state to ringing notifies the one registered listener, which pauses and
        // saves about 3000 ms.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Host.idle(0);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(3000, MainActivity.lengthOfPausedMusic, 50);
        assertEquals(R.drawable.play, image(main, R.id.playButtonImage));
    }

    @Test
    public void offlineControlsOnlyToast() throws Exception {
        MainActivity main = Host.launch();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        click(main, R.id.playButtonImage);
        assertTrue(ShadowToast.showedToast("Интернетти кошуңуз!"));
        // After the reset, a row tap, a text-icon tap and next each show the same toast, three in
        // all. None of them plays a song, opens the lyrics screen or starts the service.
        ShadowToast.reset();
        row(main, 1).performClick();
        row(main, 1).findViewById(R.id.textIcon).performClick();
        click(main, R.id.nextButtonImageView);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Интернетти кошуңуз!", Host.toast());
        assertEquals(-1, MainActivity.indexOfPlayingSong);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(Host.app().getNextStartedService());
    }

    @Test
    public void timesAreFormatted() throws Exception {
        MainActivity main = Host.launch();
        // Seconds are formatted as minutes and seconds, so 125 becomes 02:05, and 6000 becomes
        // 100:00 with three-digit minutes. The total-time setter adds a second, so 59 becomes
        // 01:00.
        assertEquals("00:05", main.convertCurrentPositionToTime(5));
        assertEquals("02:05", main.convertCurrentPositionToTime(125));
        assertEquals("100:00", main.convertCurrentPositionToTime(6000));
        main.setOverallTimeOfMusicTextView(59);
        assertEquals("01:00", text(main, R.id.timeAllText));
    }
}
