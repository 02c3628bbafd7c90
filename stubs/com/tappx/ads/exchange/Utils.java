/* Stand-in for the ad SDK, which is not rebuilt here: it lets the screens run and shows no ads. */
package com.tappx.ads.exchange;

import android.app.Activity;
import android.widget.RelativeLayout;

public class Utils {
	/** Puts a banner view (the given one, or a new one) into the RelativeLayout with that id. */
	public static TAPPXAdView BannerConfigureAndShowInRelativeLayout(Activity activity, int layoutId,
			TAPPXAdView banner, String key, RelativeLayout.LayoutParams params, boolean test) {
		if (banner == null) {
			banner = new TAPPXAdView(activity);
		}
		((RelativeLayout) activity.findViewById(layoutId)).addView(banner, params);
		return banner;
	}
}
