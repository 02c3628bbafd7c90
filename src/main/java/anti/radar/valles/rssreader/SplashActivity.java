/*
 * Acts as the app's entry screen and decides where to go next. onCreate schedules a repeating
 * notification broadcast when the "cbNotificaciones" preference is on, then checks for a connected
 * network. With no network it shows a blocking dialog that closes the activity. With a network and
 * a previously chosen feed, it applies the saved language, shows the splash layout and runs
 * AsyncLoadXMLFeed, which parses the feed, caches it to a private file and builds name-to-id and
 * name-to-email maps. These are then handed in a Bundle to the list screen; with no chosen feed
 * the list screen opens directly with no extras.
 */
package anti.radar.valles.rssreader;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import anti.radar.valles.R;
import anti.radar.valles.notification.NotificationService;
import anti.radar.valles.rssreader.parser.DOMParser;
import anti.radar.valles.rssreader.parser.RSSFeed;
import anti.radar.valles.rssreader.retro.ListActivityRetro;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Locale;

public class SplashActivity extends Activity{
	
	/**
	 * The fields feed, mapFeedNombreId and mapFeedNombreEmail are written in doInBackground and
	 * read in onPostExecute, which AsyncTask runs on the UI thread after the background work ends.
	 */
	private class AsyncLoadXMLFeed extends AsyncTask<Void, Void, Void> {

		@Override
        protected Void doInBackground(Void... params) {
			try {
				// The loop below indexes this array in step with the name and email arrays, so
				// index i must describe the same feed in all three resource arrays.
				listaIdFeeds = getResources().getStringArray(R.array.listaIdFeeds);
				DOMParser myParser = new DOMParser();
				feed = myParser.parseXmlNoColabora(getApplicationContext(),UrlFacebook.replaceAll("#", idFeed));
				// Only a non-empty feed is cached, so an empty result leaves any earlier cache
				// file as it was.
				if(feed != null && feed.getItemCount() > 0){
					 writeFeed(feed);
				}
				
				//Crea un HashMap para que a cada nombre de feed le corresponda un idFeed (el identificador de lofeed en Facebook)
				listaNombresFeeds = getResources().getStringArray(R.array.listaNombreFeeds);
				listaEmailsFeeds = getResources().getStringArray(R.array.listaEmails);
				mapFeedNombreId = new HashMap<String, String>();
				mapFeedNombreEmail = new HashMap<String, String>();
				// If a name appears twice, the later index wins in both maps.
				for(int i = 0; i < listaNombresFeeds.length; i++){
					mapFeedNombreId.put(listaNombresFeeds[i], listaIdFeeds[i]);
					mapFeedNombreEmail.put(listaNombresFeeds[i], listaEmailsFeeds[i]);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
            return null;
		}
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            startListActivity(feed);
        }
    }
	/**
	 * A null feed means the background load produced nothing, and it is reported with the same
	 * dialog as a missing network.
	 */
	private void startListActivity(RSSFeed feed){
		if(feed != null){
			Bundle bundle = new Bundle();
			// The list screen must read these three keys; putSerializable requires RSSFeed to be
			// Serializable.
			bundle.putSerializable("feed", feed);
			bundle.putSerializable("mapFeedNombreId", mapFeedNombreId);
			bundle.putSerializable("mapFeedNombreEmail", mapFeedNombreEmail);
			Intent intent;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				intent = new Intent(this,ListActivity.class);
			}else{
				intent = new Intent(this,ListActivityRetro.class);
			}
			intent.putExtras(bundle);
			startActivity(intent);
			//Cierra el Splash, no queremos que vuelva atrás
			this.finish();
		}else{
			mensajeYcierroNoInternet();
		}
	}
	
	/**
	 * Writes the feed with Java serialization to fileName in private storage, overwriting the
	 * previous file; iniciaFeed sets fileName before the task starts.
	 */
	private void writeFeed(RSSFeed data) {
		FileOutputStream fOut = null;
		  try {
		   
		   fOut = openFileOutput(fileName, Context.MODE_PRIVATE);
		   ObjectOutputStream oos = new ObjectOutputStream(fOut);		   
		   oos.writeObject(data);	
		   oos.flush();
		   } catch (Exception e) {	 
		    e.printStackTrace();
		   } finally {
		   try {   
		    fOut.close();
		   } catch (IOException e) {
		    e.printStackTrace();
		   }
		   }
	}

	RSSFeed feed;
	String idFeed;
	String fileName;
	SharedPreferences prefs;
	HashMap<String, String> mapFeedNombreId;
	HashMap<String, String> mapFeedNombreEmail;
	String[] listaNombresFeeds;
	String[] listaEmailsFeeds;
	String[] listaIdFeeds;
	/**
	 * The '#' is a placeholder that doInBackground replaces with the feed id.
	 */
	String UrlFacebook = "https://m.facebook.com/#?page=";
	/**
	 * Set by cambiaIdioma: 1 for Spanish, 2 for Catalan.
	 */
	int opcion_idioma;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Defaults to true, so notifications are scheduled on first run before the user has
		// changed any setting.
		boolean notify = prefs.getBoolean("cbNotificaciones", true);
		if(notify){
			estableceNotificaciones();
		}
	
		if(networkAvailable()){
			iniciaFeed();
		}else{
			mensajeYcierroNoInternet();
		}
				
    }

	/**
	 * Not cancelable, so the back key cannot dismiss it; the only way out is the button, which
	 * finishes the activity.
	 */
	private void mensajeYcierroNoInternet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.noInternet))
			   .setTitle(getResources().getString(R.string.app_name))
			   .setCancelable(false)
			   .setPositiveButton(getResources().getString(R.string.exit),
			   new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
			   finish();
			   }
			   });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Returns true if any network from getAllNetworkInfo is CONNECTED; a null service or null
	 * array gives false.
	 */
	public boolean networkAvailable() {
	    ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext()
	        .getSystemService(Context.CONNECTIVITY_SERVICE);
	    boolean result = false;
	    if (connectMgr == null) {
	      Log.d("NETWORK", "No network available");
	    } else {
	      NetworkInfo[] netInfo = connectMgr.getAllNetworkInfo();
	      if (netInfo != null) {
	        for (NetworkInfo net : netInfo) {
	          if (net.getState() == NetworkInfo.State.CONNECTED) {
	            result = true;
	          }
	        }
	      }
	    }
	    return result;
	  }
	
	private void iniciaFeed() {
		// Defaults to false, so on first run no feed is loaded and the list screen opens without
		// extras.
		if(prefs.getBoolean("feedSeleccionado", false)){
			// Runs before setContentView so the splash layout is inflated with the chosen locale.
			cambiaIdioma();
			setContentView(R.layout.splash);
			fileName = "antiRadarVallesFeed.td";
			idFeed = prefs.getString("idFeed", "");
			new AsyncLoadXMLFeed().execute();
		}else{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				Intent intent = new Intent(this,ListActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(this,ListActivityRetro.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	
	private void estableceNotificaciones() {
		AlarmManager manager = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("anti.radar.valles.NOTIFICATION");
		// Request code 1 with FLAG_CANCEL_CURRENT cancels any existing PendingIntent for this
		// action and code before a new one is made.
		PendingIntent pIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Repite cada 10 minutos, despertando el dispositivo
		manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), NotificationService.TIEMPO_NOTIFICACION, pIntent);
		
	}
	
	/**
	 * Reads the first line of the private file "idioma"; "catalan" selects locale "ca" and any
	 * other text selects "es".
	 */
	private void cambiaIdioma() {
     	//Recoge la opción de idioma
    	String nombreArchivo = "idioma";
    	 try{
			 	FileInputStream fIn = openFileInput(nombreArchivo);
				BufferedReader br = new BufferedReader(new InputStreamReader(fIn));
				String idioma = br.readLine();
				br.close();
				// An empty file makes readLine return null, so this call throws and control goes
				// to the catch below.
				if(idioma.equals("catalan")){
					opcion_idioma = 2;
					
			     	Resources res = this.getResources(); 
					DisplayMetrics dm = res.getDisplayMetrics(); 
					Configuration conf = res.getConfiguration(); 
					conf.locale = new Locale("ca"); 
					res.updateConfiguration(conf, dm);
					
				}else{
					 opcion_idioma = 1;
					 
					 Resources res = this.getResources(); 
					 DisplayMetrics dm = res.getDisplayMetrics(); 
					 Configuration conf = res.getConfiguration(); 
					 conf.locale = new Locale("es"); 
					 res.updateConfiguration(conf, dm);
					
				}
         }catch (Exception e){
        	 // With no usable file the locale is left unchanged, and opcion_idioma is 1 only when
        	 // the locale's display name is exactly "español (España)", otherwise 2.
        	 if(getResources().getConfiguration().locale.getDisplayName().equals("español (España)")){
        		 opcion_idioma = 1;
        	 }else{
        		 opcion_idioma = 2; 
        	 }
        	 
         }
	}
	
}
