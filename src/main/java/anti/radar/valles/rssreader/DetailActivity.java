package anti.radar.valles.rssreader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;

import anti.radar.valles.R;
import anti.radar.valles.rssreader.parser.RSSFeed;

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

@SuppressLint("NewApi")
public class DetailActivity extends FragmentActivity implements AdListener {

    private static final String TAPPX_KEY = "YOUR_TAPPX_KEY";
    private TAPPXAdView adBanner;
    // Set by the first ad failure: that one hands over to the other network, a later one does not.
    private boolean publiFallida;
 private DescAdapter adapter;
 private ViewPager pager;
 private ShareActionProvider mShareActionProvider;
 
 RSSFeed feed;
 int pos;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.detail);

  // Show the ad banner
sacarPubli();

  // Add the Up symbol to our action bar
  getActionBar().setDisplayHomeAsUpEnabled(true);

  // Get the feed passed along
  feed = (RSSFeed) getIntent().getExtras().get("feed");

  // Get the correct position of the item clicked in the list view
  pos = getIntent().getExtras().getInt("pos");

  adapter = new DescAdapter(getSupportFragmentManager());

  pager = (ViewPager) findViewById(R.id.pager);
  pager.setAdapter(adapter);
  pager.setCurrentItem(pos);
  pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
   @Override
   public void onPageSelected(int position) {
    pos = position;
    invalidateOptionsMenu();
   }
  });

 }

 @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater  menuInflater = new MenuInflater( this );
    menuInflater.inflate(R.menu.activity_desc, menu);
  
	MenuItem shareItem =    menu.findItem(R.id.share_option);
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

	
	
     // Fetch and store ShareActionProvider
    mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
   
	// Create an Intent to share your content
	Intent shareIntent = new Intent(Intent.ACTION_SEND);
	shareIntent.setType("text/plain");
	shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rssReader));
	
	// The share text uses pos, the page shown
	String shareBody = getResources().getString(R.string.share_title) +"\n"+ feed.getItem(pos).getDescription() +"\n"+ getResources().getString(R.string.share_end) + prefs.getString("idFeed", "");
	shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
	
    
	mShareActionProvider.setShareIntent(shareIntent);
	
	
  return true;
  }



 @Override
 public boolean onOptionsItemSelected(MenuItem item) {

  switch (item.getItemId()) {
  case android.R.id.home:
   finish();
   return true;
  default:
   return super.onOptionsItemSelected(item);
  }

 }



 /**
  * Each page's fragment receives the whole feed, serialized into its arguments, plus its own
  * position.
  */
 public class DescAdapter extends FragmentStatePagerAdapter {

  public DescAdapter(FragmentManager fm) {
   super(fm);
  }

  @Override
  public int getCount() {
   return feed.getItemCount();
  }

  @Override
  public Fragment getItem(int position) {

   DetailFragment frag = new DetailFragment();

   // Send the data to the fragment
   Bundle bundle = new Bundle();
   bundle.putSerializable("feed", feed);
   bundle.putInt("pos", position);
   frag.setArguments(bundle);

   return frag;
  }

 }

 /**
  * If the hosts file mentions admob, Tappx is requested directly; otherwise AdMob is tried first.
  */
 public void sacarPubli() {
	 
	 if (adblockcheck( )) {
		 sacaPubliTappx();
	 } else sacaPubliAdmob();
	 
 }
 
 
 private void sacaPubliAdmob() {
		Log.d("PUBLI", "sacaPubliAdmob()");
		
		// Create the adView
	    AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_AD_UNIT_ID");
	    
	    // Listen to ad events
	    adView.setAdListener(new com.google.ads.AdListener() {
			
			@Override
			public void onReceiveAd(com.google.ads.Ad arg0) {
			}
			
			@Override
			public void onPresentScreen(com.google.ads.Ad arg0) {
			}
			
			@Override
			public void onLeaveApplication(com.google.ads.Ad arg0) {
			}
			
			@Override
			public void onFailedToReceiveAd(com.google.ads.Ad arg0,
					AdRequest.ErrorCode arg1) {	
				// An AdMob failure switches to Tappx. A Tappx failure switches back (see
				// onFailedToReceiveAd below) only if it comes first.
				if (!publiFallida) {
					publiFallida = true;
					sacaPubliTappx();
				}
				
			}
			
			@Override
			public void onDismissScreen(com.google.ads.Ad arg0) {
			}
		});


	    // Add the adView to it
	    LinearLayout layout = (LinearLayout)findViewById(R.id.publi);
	    // Each AdMob attempt adds another AdView to R.id.publi.
	    layout.addView(adView);

	    // Initiate a generic request to load it with an ad
	    AdRequest adRequest = new AdRequest();
	    adView.loadAd(adRequest);
	}
 
 
 private void sacaPubliTappx() {
		Log.d("PUBLI", "sacaPubliTappx()");
		
		
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
	    RelativeLayout.LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);


	    // And to show it in screen
	     adBanner = Utils.BannerConfigureAndShowInRelativeLayout(this, R.id.relativeTappx, this.adBanner, TAPPX_KEY, params, false);
	    
		
	}
 
	@Override
    public void onDismissScreen(com.tappx.ads.Ad ad) {
    }

    @Override
    public void onFailedToReceiveAd(com.tappx.ads.Ad ad, com.tappx.ads.AdRequest.ErrorCode errorCode) {
    	// A Tappx failure requests AdMob, which adds a new AdView.
    	if (!publiFallida) {
    		publiFallida = true;
    		sacaPubliAdmob();
    	}
    }

    @Override
    public void onLeaveApplication(com.tappx.ads.Ad ad) {
    }

    @Override
    public void onPresentScreen(com.tappx.ads.Ad ad) {
    }

    @Override
    public void onReceiveAd(com.tappx.ads.Ad arg0) {
    	Log.d("tappxAdListener","onReceiveAd()");
    }
    
    // Looks for admob entries in the hosts file, a sign of an ad blocker
    private boolean adblockcheck( ) {
    	// Stays false if /etc/hosts cannot be read. The loop stops at the first line containing
    	// "admob".
    	boolean result = false;
    	try{
    	    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")) );
    	    String str;
    	    
    	    while (!result && (str = in.readLine()) != null) {
    	    	if (str.contains("admob"))
    	            result = true;
      	    }
    	    in.close();
    	} catch(UnknownHostException e) {
    	} catch(IOException e) {
    	}
    	return result;
    	}
 
}
