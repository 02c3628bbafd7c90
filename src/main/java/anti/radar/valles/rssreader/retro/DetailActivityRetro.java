/*
 * Shows the items of an RSS feed one per page in a swipeable pager, with a banner ad under it.
 * onCreate reads the feed, a map, a word list, the start position and an ad percentage from the
 * launching intent, then places an ad through sacarPubli and builds the pager. The adapter hands
 * each page's fragment the same shared feed data plus that page's index. The activity is also the
 * Tappx ad listener, and the first ad failure on either network hands over to the other.
 */
package anti.radar.valles.rssreader.retro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import anti.radar.valles.R;
import anti.radar.valles.rssreader.parser.RSSFeed;

import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tappx.ads.AdListener;
import com.tappx.ads.exchange.TAPPXAdView;
import com.tappx.ads.exchange.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class DetailActivityRetro extends FragmentActivity implements AdListener {

	RSSFeed feed;
	HashMap<String, Integer> mapFeedNivelColaboracion;
	ArrayList<String> palabrasProhibidas;
	int pos;
	// PUBLI
	private static final String TAPPX_KEY = "YOUR_TAPPX_KEY";
	/**
	 * Percentage of the 0..99 random draws that go to AdMob; 100 sends every draw to AdMob unless
	 * the hosts check answers true.
	 */
	Integer porcentajeAdmobvsTappx;
	private TAPPXAdView adBanner;
	// Set by the first ad failure: that one hands over to the other network, a later one does not.
	private boolean publiFallida;

	private DescAdapter adapter;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retro_detail);

		// ------------------------------------------- EXTRAS
		feed = (RSSFeed) getIntent().getExtras().get("feed");
		// The extras bundle must be present and hold these keys with these types. A missing "pos"
		// reads as 0 through getInt, a missing percentage as 100.
		mapFeedNivelColaboracion = (HashMap) getIntent().getExtras().get("mapFeedNivelColaboracion");
		palabrasProhibidas = (ArrayList) getIntent().getExtras().get("palabrasProhibidas");
		pos = getIntent().getExtras().getInt("pos");
		porcentajeAdmobvsTappx = getIntent().getExtras().getInt("porcentajeAdmobvsTappx", 100);

		sacarPubli();

		// ------------------------------------ ADAPTER
		adapter = new DescAdapter(getSupportFragmentManager());

		// -------------------------------------- PAGER
		pager = (ViewPager) findViewById(R.id.pager);
		// The pager needs its adapter before it can be moved to the starting page.
		pager.setAdapter(adapter);
		// Opens on the item the launching screen asked for, not on the first one.
		pager.setCurrentItem(pos);
	}

	/**
	 * MUEVE FUNCIONALIDAD A DetailFragmentRetro
	 */
	public class DescAdapter extends FragmentStatePagerAdapter {

		public DescAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// One page per feed item, so the pager's index range matches the feed's item indexes.
			return feed.getItemCount();
		}

		@Override
		public Fragment getItem(int position) {
			// Called by the pager whenever it needs a page. Each fragment gets its own arguments
			// bundle, so the framework can rebuild it from that bundle alone.
			DetailFragmentRetro frag = new DetailFragmentRetro();
			Bundle bundle = new Bundle();
			bundle.putSerializable("feed", feed);
			bundle.putSerializable("mapFeedNivelColaboracion", mapFeedNivelColaboracion);
			bundle.putSerializable("palabrasProhibidas", palabrasProhibidas);
			// Only this value differs between pages; it tells the fragment which feed item to
			// show.
			bundle.putInt("pos", position);
			frag.setArguments(bundle);

			return frag;
		}
	}

	public void sacarPubli() {
		Random num_random = new Random();
		// Draws 0..99. With a percentage of 70, draws 0 to 70 (71 of 100) try AdMob and draws 71
		// to 99 go to Tappx.
		int num = num_random.nextInt(100);
		
		if (porcentajeAdmobvsTappx==null) // SI NO SETEADO, valor 100.
			porcentajeAdmobvsTappx=100;
		
		// Equality stays on the AdMob side, so 0 still sends a draw of 0 to AdMob.
		if (num > porcentajeAdmobvsTappx)
			sacaPubliTappx();
		else
			if (adblockcheck()) // admob bloqueado en /etc/hosts
				sacaPubliTappx();
			else// PUBLI DE ADMOB
				sacaPubliAdmob();
	}

	private void sacaPubliAdmob() {
		Log.d("PUBLI","sacaPubliAdmob()");

		// The banner is built in code and placed into the R.id.publi layout below, not declared in
		// the layout file.
		final AdView adView = new AdView(this, AdSize.BANNER,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); // adview
		adView.setAdListener(new com.google.ads.AdListener() {
			@Override
			public void onReceiveAd(Ad ad) {}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
				// Falls back to Tappx. A Tappx failure in turn calls sacaPubliAdmob(); only the
				// first failure of the two hands over.
				if (!publiFallida) {
					publiFallida = true;
					sacaPubliTappx();
				}
			} // intenta tappx

			@Override
			public void onPresentScreen(Ad arg0) {}
			
			@Override
			public void onLeaveApplication(Ad arg0) {}
			
			@Override
			public void onDismissScreen(Ad arg0) {}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.publi); // layout
		layout.addView(adView);
		AdRequest adRequest = new AdRequest();
		// Loading runs in the background; the outcome reaches the listener set above.
		adView.loadAd(adRequest);
	}

	private void sacaPubliTappx() { // PUBLI DE TAPPX

		Log.d("PUBLI","sacaPubliTappx()");

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the Tappx banner to the bottom of its RelativeLayout.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		// The returned view is stored in adBanner and passed back in on the next call.
		adBanner = Utils.BannerConfigureAndShowInRelativeLayout(this, R.id.relativeTappx, adBanner, TAPPX_KEY, params, false);
	}

	/**
	 * Returns true as soon as a line of /etc/hosts contains "admob". It returns false if no line
	 * matches or if the file cannot be read.
	 */
	private boolean adblockcheck() {
		boolean blnAdBlockKiller = false;
		try {
			String line;

			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));
			// Stops reading at the first match instead of scanning the whole file.
			while (!blnAdBlockKiller) {
				line = in.readLine();
				if (line == null)
					break;
				if (line.contains("admob"))
					blnAdBlockKiller = true;
			}
			in.close();
			return blnAdBlockKiller;
		} catch (UnknownHostException unknownHostException) {
			// prevented not available host
			return blnAdBlockKiller;
		} catch (IOException ioException) {
			return blnAdBlockKiller;
		}
	}
	/**
	 * DELEGATE METHODS TAPPX
	 */

	@Override
	public void onDismissScreen(com.tappx.ads.Ad arg0) {}

	@Override
	public void onFailedToReceiveAd(com.tappx.ads.Ad arg0, com.tappx.ads.AdRequest.ErrorCode arg1) {
		// Tappx failure path: unless the AdMob listener has already handed over, AdMob is tried
		// once.
		if (!publiFallida) {
			publiFallida = true;
			sacaPubliAdmob();
		}
	}

	@Override
	public void onLeaveApplication(com.tappx.ads.Ad arg0) {}

	@Override
	public void onPresentScreen(com.tappx.ads.Ad arg0) {}

	@Override
	public void onReceiveAd(com.tappx.ads.Ad arg0) {
		Log.d("tappxAdListener","onReceiveAd()");
	}

	/**
	 * onClick
	 */

	public void onClickHome(View v) {
		// Closes this screen and returns to whatever screen launched it.
		finish();
	}

	public void shareAction(View v) {
		final Intent iCompartir = new Intent(Intent.ACTION_SEND);
		iCompartir.setType("text/plain");
		// The subject is the app name followed by the title of the item currently on screen; the
		// body below holds that item's link.
		iCompartir.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rssReader) + "\n" + feed.getItem(pager.getCurrentItem()).getTitle() + "\n");
		iCompartir.putExtra(Intent.EXTRA_TEXT, feed.getItem(pager.getCurrentItem()).getLink());
		startActivity(Intent.createChooser(iCompartir, getResources().getString(R.string.compartir)));

	}

}
