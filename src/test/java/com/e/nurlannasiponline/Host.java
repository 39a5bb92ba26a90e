package com.e.nurlannasiponline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** Starts the app under Robolectric as Android's launcher does, and reads what its screens show. */
final class Host {
    /** Every stream lasts 214 s, shown as "03:35" by the screens' +1 s rule. */
    static final int DURATION = 214000;

    /** Name order: Ak-Bata…, Bayan, Cholpon. Year order: Ak-Bata 2021, Cholpon 2018, Bayan 2015. */
    static final String SONGS = "{\"songs\": [" + song("Cholpon", 2018) + ","
            + song("Ak-Bata aylanaiyn kelechek", 2021) + "," + song("Bayan", 2015) + "]}";

    /**
     * The text joins its two lines with "_n", which the screens show as a line break. The audio
     * URL uses only the first letter, so every song in a catalogue needs a different first letter
     * for stream() to tell them apart.
     */
    static String song(String name, int year) {
        return "{\"name\": \"" + name + "\", \"text\": \"" + name + " 1_n" + name + " 2\", \"time\": \"03:35\", "
                + "\"audio\": \"http://localhost/" + name.charAt(0) + ".mp3\", \"year\": " + year + "}";
    }

    /** Writes the Firestore stand-in's data file and lets every stream play, as a device would. */
    static void catalogue(String json) throws IOException {
        // A new temp file per call, so a test that calls this again replaces the catalogue instead
        // of adding to it.
        File file = File.createTempFile("firestore", ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The app reads its catalogue from the file this property names. It is set per call, so
        // the last call before launch() decides what loads.
        System.setProperty("firestore.data", file.getPath());
        // Every data source reports 214000 ms with no preparation delay, so playback starts within
        // one idle(0).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    /** The launcher's start: the manifest's launcher activity, then the catalogue arrives. */
    static MainActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved through the package manager, so the test follows whichever activity the
        // manifest marks as launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The cast below throws a ClassCastException if the launcher is ever anything but
        // MainActivity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs the tasks the start posted, which is when the catalogue reaches the list.
        idle(0);
        return (MainActivity) activity;
    }

    /**
     * Advances the main looper's clock and runs everything due by then. idle(0) runs only what is
     * already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.listview);
        return list.getAdapter().getView(position, null, list);
    }

    static int rows(MainActivity main) {
        return ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static int image(View view, int id) {
        // This is the resource the drawable was made from, so assertions compare against
        // R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int image(Activity activity, int id) {
        return image(activity.getWindow().getDecorView(), id);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** Opens the ≡ menu as its icon does and picks an item. */
    static void menu(MainActivity main, int item) {
        click(main, R.id.menuIconImage);
        // The icon click must come first: this reads the popup that click created.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener directly with the real menu item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle(0);
    }

    /** The stream the shared player plays, named by the first letter of its song. */
    static DataSource playing() {
        // Read on every call, because skipping songs or reaching a song's end replaces
        // MainActivity.mediaPlayer with a new player.
        return shadowOf(MainActivity.mediaPlayer).getDataSource();
    }

    static DataSource stream(char first) {
        return DataSource.toDataSource("http://localhost/" + first + ".mp3");
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** How many call-state listeners a screen has registered with its TelephonyManager. */
    static int callListeners(Activity activity) {
        Object telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
        // Reads the shadow's private registration map by reflection, so this depends on that
        // field's name.
        return ReflectionHelpers.<Map<?, ?>>getField(telephony, "phoneStateRegistrations").size();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
