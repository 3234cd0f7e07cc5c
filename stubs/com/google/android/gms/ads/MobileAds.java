// Stand-in for the AdMob SDK, which no registry here serves: it reaches no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	/** The stand-in has no SDK to start; the app id is only accepted. */
	public static void initialize(Context context, String applicationCode) {
	}
}
