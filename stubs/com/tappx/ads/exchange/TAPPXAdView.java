/* Stand-in for the ad SDK, which is not rebuilt here: it lets the screens run and shows no ads. */
package com.tappx.ads.exchange;

import android.content.Context;
import android.view.View;

/** An empty banner view: it requests nothing and so never calls a listener. */
public class TAPPXAdView extends View implements com.tappx.ads.Ad {
	public TAPPXAdView(Context context) {
		super(context);
		// no ad ever comes, so the banner takes no room
		setVisibility(GONE);
	}

	public void destroy() {
	}
}
