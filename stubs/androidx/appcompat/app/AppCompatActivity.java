// Stand-in for AndroidX AppCompat's AppCompatActivity, which no registry reached here serves:
// the screens call nothing beyond android.app.Activity's own members.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Accepts any theme, unlike AppCompat, which throws without an AppCompat theme.
 */
public class AppCompatActivity extends Activity {
}
