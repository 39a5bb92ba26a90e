// Stand-in for Google Mobile Ads' banner AdView, an ad service that is not rebuilt here: a view
// that a layout can inflate and that serves no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
