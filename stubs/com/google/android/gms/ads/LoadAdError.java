// Stand-in for Google Mobile Ads' LoadAdError, the error an ad load would report.
package com.google.android.gms.ads;

public class LoadAdError {
}
