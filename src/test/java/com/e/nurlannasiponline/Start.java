package com.e.nurlannasiponline;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under its host: `mvn -q test -Dtest=Start` launches the main screen as Android's
 * launcher does and prints what it shows once the catalogue has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Prints rather than asserts, so it passes unless launching or a lookup throws.
     */
    @Test
    public void start() throws Exception {
        MainActivity main = Host.launch();
        System.out.println(Host.text(main, R.id.titleTextView));
        // One line per row: number, name, duration and year, two spaces apart.
        for (int i = 0; i < Host.rows(main); i++) {
            View row = Host.row(main, i);
            System.out.println(Host.text(row, R.id.numTextView) + "  " + Host.text(row, R.id.nameTextView)
                    + "  " + Host.text(row, R.id.durationTextView) + "  " + Host.text(row, R.id.yearTextView));
        }
        boolean shown = main.findViewById(R.id.refreshImg).getVisibility() == View.VISIBLE;
        System.out.println("refresh button: " + (shown ? "shown" : "hidden"));
    }
}
