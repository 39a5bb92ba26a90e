/*
 * Robolectric tests that start playback from the first catalogue row, then run MusicService from
 * the main screen's latest start intent and inflate its foreground notification's custom view.
 * Clicking the buttons in that view checks that playback state, the main screen's play image,
 * toasts and the shown song name all follow.
 */
package com.e.nurlannasiponline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private MainActivity main;
    private Intent start;

    @Before
    public void launch() throws Exception {
        Host.catalogue(Host.SONGS);
        main = Host.launch();
        Host.row(main, 0).performClick();
        // Advancing 4000 ms sets the playback position that the pause test expects, within 50 ms.
        Host.idle(4000);
    }

    /** Runs the service as Android does for the main screen's last start, and shows its notification. */
    private View notification() {
        // Each playback change queues another start, so the loop drains the queue and keeps only
        // the newest intent.
        for (Intent next; (next = Host.app().getNextStartedService()) != null; ) start = next;
        MusicService service = Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        // Applying the RemoteViews to the activity inflates real views, so their buttons can be
        // found and clicked like ordinary views.
        return notification.contentView.apply(main, new FrameLayout(main));
    }

    private void tap(int button) {
        notification().findViewById(button).performClick();
        Host.idle(0);
    }

    @Test
    public void playingSongHasForegroundNotificationWithCutName() {
        assertEquals("Ak-Bata ay...", Host.text(notification(), R.id.name));
    }

    @Test
    public void playButtonPausesAndMainScreenFollows() {
        tap(R.id.playBtn);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(4000, MainActivity.lengthOfPausedMusic, 50);
        assertEquals(R.drawable.play, Host.image(main, R.id.playButtonImage));
        assertEquals(MusicService.class.getName(), Host.app().getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void prevAndNextSwitchSongsWithToastsAtTheEnds() {
        tap(R.id.prevBtn);
        assertEquals("Бул эң биринчи ыр!", Host.toast());
        tap(R.id.nextBtn);
        assertEquals(1, MainActivity.indexOfPlayingSong);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        tap(R.id.nextBtn);
        assertEquals(Host.stream('C'), Host.playing());
        // Index 2 is the last of three songs, so another next stays put and shows the end toast
        // instead.
        tap(R.id.nextBtn);
        assertEquals("Бул акыркы ыр!", Host.toast());
        tap(R.id.prevBtn);
        assertEquals(1, MainActivity.indexOfPlayingSong);
        assertEquals("Bayan", Host.text(notification(), R.id.name));
    }
}
