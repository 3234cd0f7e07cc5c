// Stand-in for the AdMob SDK, which no registry here serves: an empty banner that loads no ad
// and reaches no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows no ad: the banner stays empty. */
	public void loadAd(AdRequest request) {
	}
}
