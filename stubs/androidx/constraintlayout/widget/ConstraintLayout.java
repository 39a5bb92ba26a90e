// Stand-in for AndroidX ConstraintLayout, which no registry reached here serves: a container,
// inflatable from a layout, that lays its children out in a row as a framework LinearLayout does.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConstraintLayout extends LinearLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
