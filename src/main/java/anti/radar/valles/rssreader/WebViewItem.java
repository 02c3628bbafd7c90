/*
 * Shows one feed item's link in a WebView, with a progress bar and a banner ad. onCreate places
 * the ad, reads the "feed" and "pos" extras and loads item pos's link with JavaScript and zoom
 * controls enabled. The ad network depends on whether /etc/hosts mentions "admob": Tappx when it
 * does, AdMob otherwise. The first failure of either network sets publiFallida and tries the other
 * network once.
 */
package anti.radar.valles.rssreader;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class WebViewItem extends Activity implements AdListener {
	
	RSSFeed feed;
	int pos;
	
	private WebView browser;
	
	private ProgressBar progressBar;
	
	private static final String TAPPX_KEY = "YOUR_TAPPX_KEY";
	private TAPPXAdView adBanner;
	// Set by the first ad failure: that one hands over to the other network, a later one does not.
	private boolean publiFallida;

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.web_view_item);
        sacarPubli();
        
        // The extras must carry "feed" and "pos"; pos is the index of the item whose link is
        // opened.
        feed = (RSSFeed)getIntent().getExtras().get("feed");
    	pos = getIntent().getExtras().getInt("pos");
    	       
    	browser = (WebView) findViewById(R.id.webview);
    	
        browser.getSettings().setJavaScriptEnabled(true);
            
        /*ZOOM*/
        browser.getSettings().setBuiltInZoomControls(true);
            
        /*how you want to load the page*/
        browser.loadUrl(feed.getItem(pos).getLink());
        
        browser.setWebViewClient(new WebViewClient() {
        	 @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
         
                 // Returning false keeps every followed link inside this WebView.
                 return false;
        	 }
        });
        
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        
        browser.setWebChromeClient(new WebChromeClient() {
				@Override
                public void onProgressChanged(WebView view, int progress) {
						// The bar is reset to 0 and then incremented by progress, so it shows the
						// current value; for example, a progress of 40 gives 0 + 40 = 40. It is
						// hidden at 100.
						progressBar.setProgress(0);
						progressBar.setVisibility(View.VISIBLE);

	                    WebViewItem.this.setProgress(progress * 1000);
	
	                    progressBar.incrementProgressBy(progress);
	
	                    if (progress == 100){
	                            progressBar.setVisibility(View.GONE);
	                     }
                }
        });
               
       
	}
	/**
	 * adblockcheck decides which network is tried first.
	 */
	public void sacarPubli() {
		if(adblockcheck()){
			sacaPubliTappx();
		}else{
			sacaPubliAdmob();
		}
	}
	
	private void sacaPubliAdmob(){
		Log.d("PUBLI", "sacaPubliAdmob()");
  	
  		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_AD_UNIT_ID");       
		adView.setAdListener(new com.google.ads.AdListener() {
          @Override
          public void onDismissScreen(Ad arg0) {
                  
          }

          @Override
          public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
				// The flag is shared with the Tappx failure callback, so only the first failure
				// from either network triggers the switch.
				if (!publiFallida) {
					publiFallida = true;
					sacaPubliTappx();
				}
          }

          @Override
          public void onLeaveApplication(Ad arg0) {
                  
          }

          @Override
          public void onPresentScreen(Ad arg0) {
                  
          }

          @Override
          public void onReceiveAd(Ad arg0) {
                  
          }
      });
      	LinearLayout layout = (LinearLayout) findViewById(R.id.publi); 
  		layout.addView(adView);
  	    AdRequest adRequest = new AdRequest();
  				
  		adView.loadAd(adRequest);
 
	}
	

	private void sacaPubliTappx(){
		Log.d("PUBLI", "sacaPubliTappx()");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Pins the Tappx banner to the bottom of R.id.relativeTappx.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		// The current adBanner, null on the first call, is passed in and the returned view is
		// stored for later calls.
		adBanner = Utils.BannerConfigureAndShowInRelativeLayout(
				this,
				R.id.relativeTappx,
				adBanner,
				TAPPX_KEY,
				params, false);
	}
	
	@Override
	public void onDismissScreen(com.tappx.ads.Ad arg0) {
		
	}

	@Override
	public void onFailedToReceiveAd(com.tappx.ads.Ad arg0, com.tappx.ads.AdRequest.ErrorCode arg1) {
		// This is the same one-time switch as in the AdMob listener, going the other way.
		if (!publiFallida) {
			publiFallida = true;
			sacaPubliAdmob();
		}
	}

	@Override
	public void onLeaveApplication(com.tappx.ads.Ad arg0) {
		
	}

	@Override
	public void onPresentScreen(com.tappx.ads.Ad arg0) {
		
	}

	@Override
	public void onReceiveAd(com.tappx.ads.Ad arg0) {
		Log.d("tappxAdListener","onReceiveAd()");
		
	}

	// Comprueba si el fichero hosts bloquea AdMob
	private boolean adblockcheck()
	{
		// The scan stops at the first line containing "admob" (case-sensitive); if the file cannot
		// be read, the result is false, so AdMob is used.
		boolean adblock = false;
		try{
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));
			String str = null;
			while (!adblock && ((str = in.readLine()) != null))
			{
				adblock = str.contains("admob");
			}
			in.close();
		}
		catch (UnknownHostException e){}
		catch (IOException e){}
		return adblock;
	}
}
