/* Stand-in for the ad SDK, which is not rebuilt here: it lets the screens run and shows no ads. */
package com.google.ads;

import android.app.Activity;
import android.view.View;

/** An empty banner view: it requests nothing and so never calls its listener. */
public class AdView extends View implements Ad {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		// no ad ever comes, so the banner takes no room
		setVisibility(GONE);
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}
}
