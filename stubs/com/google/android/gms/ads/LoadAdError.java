// Stand-in for the ads SDK, which is not rebuilt here: it never has an ad, and every load reports a failed load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
