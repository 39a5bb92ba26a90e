/*
 * Checks the ≡ popup menu on the main screen. It covers sorting by date or by name, favourites,
 * and the items that leave the app for a website, notification settings, the store page or a share
 * chooser. Each test launches the three-song catalogue, and names() flattens the displayed list so
 * that an order can be compared as one string.
 */
package com.e.nurlannasiponline;

import static com.e.nurlannasiponline.Host.row;
import static com.e.nurlannasiponline.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The store page address for this app's package, expected both as the share text and as the
     * web fallback for feedback.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
    private MainActivity main;

    @Before
    public void launch() throws Exception {
        Host.catalogue(Host.SONGS);
        main = Host.launch();
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        // Uses the names as displayed, so a cut name keeps its ellipsis, and each name is followed
        // by ';'.
        for (int i = 0; i < Host.rows(main); i++) names.append(text(row(main, i), R.id.nameTextView)).append(';');
        return names.toString();
    }

    @Test
    public void menuIconOpensPopupWithSevenItems() {
        Host.click(main, R.id.menuIconImage);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        assertEquals(7, popup.getMenu().size());
    }

    @Test
    public void byDateAndAlphabeticalSwitchListAndResetPlayback() {
        // Playing Bayan first shows that switching order resets playback: index -1, player
        // stopped, total time 00:00. By date then lists the newest year first.
        row(main, 1).performClick();
        Host.menu(main, R.id.byDate);
        assertEquals("Дата боюнча", text(main, R.id.titleTextView));
        assertEquals("Ak-Bata aylanai...;Cholpon;Bayan;", names());
        assertEquals(-1, MainActivity.indexOfPlayingSong);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals("00:00", text(main, R.id.timeAllText));

        Host.menu(main, R.id.byAlphabet);
        assertEquals("Нурлан Насип ырлары", text(main, R.id.titleTextView));
        assertEquals("Ak-Bata aylanai...;Bayan;Cholpon;", names());
    }

    @Test
    public void favouritesWithoutAnyToastAndShowAllSongs() {
        // With no hearted song, favourites only shows a toast. The list returns to the default
        // title and name order even though by-date was chosen just before.
        Host.menu(main, R.id.byDate);
        Host.menu(main, R.id.favorite);
        assertEquals("Сизде сүйүктүү ырлар жок!", Host.toast());
        assertEquals("Нурлан Насип ырлары", text(main, R.id.titleTextView));
        assertEquals("Ak-Bata aylanai...;Bayan;Cholpon;", names());
    }

    @Test
    public void linksOpenWebsiteSettingsStoreAndShare() {
        Host.menu(main, R.id.website);
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://music-portal.example/?utm_source=nasip", website.getDataString());

        Host.menu(main, R.id.notificationSettings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(BuildConfig.APPLICATION_ID, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Without activity checking, every started intent is recorded, so the market URI is what
        // feedback is seen to start.
        Host.menu(main, R.id.feedback);
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, shadowOf(main).getNextStartedActivity().getDataString());

        Host.menu(main, R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackFallsBackToWebWithoutMarketApp() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web store address is given a resolving activity. checkActivities(true) makes an
        // unresolved start throw ActivityNotFoundException, as on a device without a market app,
        // so feedback falls back to the web address.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        Host.app().checkActivities(true);

        Host.menu(main, R.id.feedback);
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
    }
}
