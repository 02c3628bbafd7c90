/*
 * Shows the items of the chosen alert feed in a list, filtered by type checkboxes and a free-text
 * filter kept in the default SharedPreferences, with a spinner to switch feeds, an options menu
 * and a banner ad. onCreate builds name-to-id and name-to-email maps and restores the saved feed
 * choice. When a choice exists, it takes the RSSFeed from the launching intent, filters it into
 * feedFiltrado and binds it through CustomListAdapter. Switching feed or language writes
 * preferences such as nombreFeed, idFeed and reinicioApp, then starts SplashActivity and finishes
 * this activity. The preference store is the state this screen shares with the screens it starts.
 */
package anti.radar.valles.rssreader.retro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import anti.radar.valles.R;
import anti.radar.valles.rssreader.AppRater;
import anti.radar.valles.rssreader.ConfiguracionActivity;
import anti.radar.valles.rssreader.FormActivity;
import anti.radar.valles.rssreader.SplashActivity;
import anti.radar.valles.rssreader.image.ImageLoader;
import anti.radar.valles.rssreader.parser.RSSFeed;
import anti.radar.valles.rssreader.parser.RSSItem;

import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tappx.ads.AdListener;
import com.tappx.ads.exchange.TAPPXAdView;
import com.tappx.ads.exchange.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the tappx listener itself. Its failure callback mirrors the anonymous AdMob listener,
 * and the shared publiFallida flag lets exactly one hand-off happen between the two networks, so
 * they never bounce back and forth.
 */
public class ListActivityRetro extends Activity implements
		AdListener {
	private TAPPXAdView adBanner;
	// Set by the first ad failure: that one hands over to the other network, a later one does not.
	private boolean publiFallida;
	private static final String TAPPX_KEY = "TAPPX_KEY_PLACEHOLDER";
	SharedPreferences prefs;
	ListView lv;
	/**
	 * feed holds every item received from the intent. feedFiltrado is rebuilt from it by
	 * filtrarItems and is what the list and the detail screen see.
	 */
	RSSFeed feed, feedFiltrado;
	/**
	 * Lets the spinner ignore the selection callback it fires when first laid out, so opening the
	 * screen does not reload a feed.
	 */
	boolean primeraVezSpinner = true;
	AppRater appRater;
	/**
	 * Parallel resource arrays: index i of each describes the same feed, which is how the two maps
	 * pair names with ids and emails.
	 */
	String[] listaNombresFeeds, listaIdFeeds, listaEmailsFeeds;
	List<String> listaNombresFeedsOrdenada;
	HashMap<String, String> mapFeedNombreId;
	HashMap<String, String> mapFeedNombreEmail;

	String[] arrayNombresFeedsOrdenada;
	CustomListAdapter adapter;
	/**
	 * 1 means Spanish and 2 Catalan. cambiaIdioma sets it and the language menu item toggles it.
	 */
	int opcion_idioma;
	String UrlFacebook = "https://m.facebook.com/";
	String feedLink;
	boolean colabora = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// rellenamos mapa del nombre de los feeds con su id o su email
		listaNombresFeeds = getResources().getStringArray(
				R.array.listaNombreFeeds);
		listaIdFeeds = getResources().getStringArray(R.array.listaIdFeeds);
		listaEmailsFeeds = getResources().getStringArray(R.array.listaEmails);

		// With extras, both maps are read back from the intent as serialized HashMaps instead of
		// being rebuilt from resources.
		if (getIntent().getExtras() != null) {
			// rescatamos los mapas para no tener que regenerar los que se
			// tengan que volver a cargar si el usuario no los ha cambiado
			mapFeedNombreId = (HashMap<String, String>) getIntent().getExtras()
					.get("mapFeedNombreId");
			mapFeedNombreEmail = (HashMap<String, String>) getIntent()
					.getExtras().get("mapFeedNombreEmail");
		} else {
			mapFeedNombreId = new HashMap<String, String>();
			mapFeedNombreEmail = new HashMap<String, String>();
			// Relies on the three arrays having the same order and length; a shorter id or email
			// array would throw here.
			for (int i = 0; i < listaNombresFeeds.length; i++) {
				mapFeedNombreId.put(listaNombresFeeds[i], listaIdFeeds[i]);
				mapFeedNombreEmail
						.put(listaNombresFeeds[i], listaEmailsFeeds[i]);
			}
		}
		// ordenamos alfabeticamente los nombres para el spinner
		arrayNombresFeedsOrdenada = listaNombresFeeds;
		// arrayNombresFeedsOrdenada is the same array object, so listaNombresFeeds is sorted too.
		// The maps were filled before this, so name-to-id pairs are unaffected.
		Arrays.sort(arrayNombresFeedsOrdenada);
		listaNombresFeedsOrdenada = new ArrayList<String>(
				Arrays.asList(arrayNombresFeedsOrdenada));

		// Runs before setContentView so the layout and its strings are inflated under the chosen
		// locale.
		cambiaIdioma();
		setContentView(R.layout.retro_feed_list);
		sacarPubli();
		TextView send = (TextView) findViewById(R.id.btnSend);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mandaAviso();
			}
		});

		appRater = new AppRater(this);
		// Llama a la clase que se encarga del rateo de la app
		AppRater.app_launched(this);

		ArrayAdapter<String> adaptadorSpinnerNombres = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				listaNombresFeedsOrdenada);
		Spinner spinner = (Spinner) findViewById(R.id.spCategoria);
		spinner.setAdapter(adaptadorSpinnerNombres);
		adaptadorSpinnerNombres
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Restores the saved feed as the spinner's selection by its position in the sorted name
		// list.
		if (prefs.getBoolean("feedSeleccionado", false)) {
			spinner.setSelection(listaNombresFeedsOrdenada.indexOf(prefs
					.getString("nombreFeed", "")));
		}

		// Setteamos el listener que nos informara cuando se ha cambiado el
		// feed(asi descargamos el nuevo )
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				if (primeraVezSpinner) {// No descargamos al cargar el activity
										// la primera vez
					primeraVezSpinner = false;
				} else {
					// Position 0 never triggers a switch, whatever the user picks there.
					if (position != 0) {
						// Saves the new feed and sets reinicioApp, then restarts through
						// SplashActivity, which replaces this screen.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("nombreFeed",
								listaNombresFeedsOrdenada.get(position));
						editor.putBoolean("feedSeleccionado", true);
						editor.putString("idFeed",
								mapFeedNombreId.get(listaNombresFeedsOrdenada
										.get(position)));
						editor.putBoolean("reinicioApp", true);
						editor.commit();
						Intent miIntent = new Intent(ListActivityRetro.this,
								SplashActivity.class);
						startActivity(miIntent);
						finish();
					}
				}

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		if (prefs.getBoolean("feedSeleccionado", false)) {
			// Relies on the launching intent carrying the parsed feed under "feed" whenever a feed
			// is marked as selected.
			feed = (RSSFeed) getIntent().getExtras().get("feed");
			filtrarItems();
			SharedPreferences.Editor editor = prefs.edit();
			// vistaCargada is what onDestroy checks before clearing the image cache.
			editor.putBoolean("vistaCargada", true);
			editor.commit();
			feedLink = UrlFacebook + prefs.getString("idFeed", "");
			lv = (ListView) findViewById(R.id.listView);
			lv.setVerticalFadingEdgeEnabled(true);
			adapter = new CustomListAdapter(this);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Acciones a realizar cuando se clicka sobre el listView
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// The detail screen gets the whole filtered feed plus the tapped position, so
					// pos indexes feedFiltrado, not feed.
					Bundle bundle = new Bundle();
					bundle.putSerializable("feed", feedFiltrado);
					Intent intent = new Intent(ListActivityRetro.this,
							DetailActivityRetro.class);
					intent.putExtras(bundle);
					intent.putExtra("pos", pos);
					startActivity(intent);
				}
			});
		} else {
			Toast toast = Toast.makeText(this,
					getResources().getString(R.string.seleccionaFeed),
					Toast.LENGTH_LONG);
			toast.show();
		}

	}

	@Override
	// Se utiliza el menu al apretar el boton del movil
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.activity_main, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	//Acciones a realizar segun la opcion del menu que presiones
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.btFiltroAvisos) {
			startActivity(new Intent(this, ConfiguracionActivity.class));
		} else if (item.getItemId() == R.id.btIdioma) {
			// Toggles between the two languages: 1 switches to Catalan and becomes 2, anything
			// else switches to Spanish and becomes 1.
			if (opcion_idioma == 1) {
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				android.content.res.Configuration conf = res
						.getConfiguration();
				conf.locale = new Locale("ca");
				res.updateConfiguration(conf, dm);
				opcion_idioma = 2;
			} else {
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				android.content.res.Configuration conf = res
						.getConfiguration();
				conf.locale = new Locale("es");
				res.updateConfiguration(conf, dm);
				opcion_idioma = 1;
			}
			try {
				String idioma = "";
				if (opcion_idioma == 1) {
					idioma = "castellano";
				} else {
					idioma = "catalan";
				}
				// Persists the choice as a single line that cambiaIdioma reads on the next start.
				// A write failure is ignored and the restart still happens.
				FileOutputStream fOut = openFileOutput("idioma",
						MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				osw.write(idioma + "\n");
				osw.flush();
				osw.close();
			} catch (Exception ex) {

			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("reinicioApp", true);
			editor.commit();
			Intent miIntent = new Intent(ListActivityRetro.this,
					SplashActivity.class);
			startActivity(miIntent);
			finish();
			return true;
		} else {
			// Any other item needs a selected feed and a connection; only about_option is acted
			// on. Other items still reach super after the checks, and can show the toasts along
			// the way.
			if (prefs.getBoolean("feedSeleccionado", false)) {
				if (networkAvailable()) {
					if (item.getItemId() == R.id.about_option) {
						SharedPreferences.Editor editor = prefs.edit();
						// Stores the email of the saved feed name for the form; a name missing
						// from the map stores null.
						editor.putString("email",
								mapFeedNombreEmail.get(prefs.getString(
										"nombreFeed", "")));
						editor.commit();
						startActivity(new Intent(this, FormActivity.class));
						return true;
					} 
				} else {
					Toast toast = Toast.makeText(this,
							getResources().getString(R.string.noInternet),
							Toast.LENGTH_LONG);
					toast.show();
				}

			} else {
				Toast toast = Toast.makeText(this,
						getResources().getString(R.string.debesSeleccionarFeed),
						Toast.LENGTH_LONG);
				toast.show();
			}

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	// Al volver a la actividad se vuelve a filtrar la lista con los filtros actuales
	protected void onRestart() {
		super.onRestart();
		// adapter exists only when onCreate found a selected feed, so the refresh is guarded by
		// the same preference.
		if (prefs.getBoolean("feedSeleccionado", false)) {
			refrescarVista();
		}
	}

	private void refrescarVista() {
		filtrarItems();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs only once the list was built; the tappx banner, if any, is destroyed
		// regardless.
		if (prefs.getBoolean("vistaCargada", false)) {
			if (adapter != null && adapter.imageLoader != null) {
				adapter.imageLoader.clearCache();
				adapter.notifyDataSetChanged();
			}

		}
		if (adBanner != null) {
			adBanner.destroy();
		}
	}

	/**
	 * Rebuilds feedFiltrado from feed, adding each item at most once. Example: with no custom
	 * filter, an item of tipo "control" is dropped when cbControl is false, and an item of tipo
	 * "otro" is always dropped. Requires feed to be non-null.
	 */
	private void filtrarItems() {
		
		feedFiltrado = new RSSFeed();
		RSSItem rssItemAux;
		String filtroPersonalizado = prefs.getString("filtroPersonalizado", "");
		
		for (int i = 0; i < feed.getItemCount(); i++) {
			rssItemAux = feed.getItem(i);
			// With no custom text filter, only the type checkboxes apply; each defaults to true
			// when never saved.
			if (filtroPersonalizado.equals("")) {
				// Items without a tipo bypass the type checkboxes and are always kept.
				if (rssItemAux.getTipo() != null) {
					if (prefs.getBoolean("cbRadar", true)
							&& rssItemAux.getTipo().equals("radar")) {
						feedFiltrado.addItem(rssItemAux);
					} else if (prefs.getBoolean("cbControl", true)
							&& rssItemAux.getTipo().equals("control")) {
						feedFiltrado.addItem(rssItemAux);
					} else if (prefs.getBoolean("cbAccidente", true)
							&& rssItemAux.getTipo().equals("accidente")) {
						feedFiltrado.addItem(rssItemAux);
					} else if (prefs.getBoolean("cbCaravana", true)
							&& rssItemAux.getTipo().equals("caravana")) {
						feedFiltrado.addItem(rssItemAux);
					} else if (prefs.getBoolean("cbHelicoptero", true)
							&& rssItemAux.getTipo().equals("helicoptero")) {
						feedFiltrado.addItem(rssItemAux);
					}
				} else {
					feedFiltrado.addItem(rssItemAux);
				}
			} else {
				// Case-insensitive on the item side: title or description is lowercased and
				// searched for the filter as a substring. A match then goes through the same type
				// rules as the branch above.
				if (rssItemAux.getDescription()
						.toLowerCase(Locale.getDefault())
						.contains(filtroPersonalizado)
						|| rssItemAux.getTitle().toLowerCase(Locale.getDefault())
								.contains(filtroPersonalizado)) {
					if (rssItemAux.getTipo() != null) {
						if (prefs.getBoolean("cbRadar", true)
								&& rssItemAux.getTipo().equals("radar")) {
							feedFiltrado.addItem(rssItemAux);
						} else if (prefs.getBoolean("cbControl", true)
								&& rssItemAux.getTipo().equals("control")) {
							feedFiltrado.addItem(rssItemAux);
						} else if (prefs.getBoolean("cbAccidente", true)
								&& rssItemAux.getTipo().equals("accidente")) {
							feedFiltrado.addItem(rssItemAux);
						} else if (prefs.getBoolean("cbCaravana", true)
								&& rssItemAux.getTipo().equals("caravana")) {
							feedFiltrado.addItem(rssItemAux);
						} else if (prefs.getBoolean("cbHelicoptero", true)
								&& rssItemAux.getTipo().equals("helicoptero")) {
							feedFiltrado.addItem(rssItemAux);
						}
					} else {
						feedFiltrado.addItem(rssItemAux);
					}
				}
			}
		}
		
	}

	/**
	 * Returns true if any network the ConnectivityManager reports is in the CONNECTED state.
	 * Returns false when the service is unavailable or the list is null.
	 */
	public boolean networkAvailable() {
		boolean isNetworkAvailable = false;
		Context context = getApplicationContext();
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr == null) {
			Log.d("NETWORK", "No network available");
		} else {
			NetworkInfo[] netInfo = connectMgr.getAllNetworkInfo();
			if (netInfo != null) {
				for (NetworkInfo net : netInfo) {
					if (net.getState() == NetworkInfo.State.CONNECTED) {
						isNetworkAvailable = true;
					}
				}
			}
		}
		return isNetworkAvailable;
	}

	/**
	 * Binds feedFiltrado rows. It reads the outer activity's fields directly, so filtrarItems must
	 * run before the list asks for rows.
	 */
	class CustomListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		public ImageLoader imageLoader;

		public CustomListAdapter(ListActivityRetro activity) {
			layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());

		}

		// Numero de elementos que va a tener el listView
		public int getCount() {
			return feedFiltrado.getItemCount();
		}

		/**
		 * Returns the position itself; getView reads items straight from feedFiltrado instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row gets its own view type, so a recycled row is only handed back for the same
		 * position. ListView reads the count only when the adapter is set, so it is the whole
		 * feed's, which refiltering never exceeds. The minimum of 1 keeps the type count valid
		 * when the feed is empty.
		 */
		@Override
		public int getViewTypeCount() {
			return (feed.getItemCount() < 1) ? 1 : feed.getItemCount();
		}

		@Override
		public int getItemViewType(int position) {
			return (position);
		}

		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView,
				final ViewGroup parent) {
			View listItem = convertView;
			final int pos = position;
			// Inflates only when the list hands back no view to reuse.
			if (listItem == null) {
				listItem = layoutInflater.inflate(R.layout.list_item, null);
			}
			ImageView iv = (ImageView) listItem.findViewById(R.id.thumb);
			TextView tvTitle = (TextView) listItem.findViewById(R.id.title);
			TextView tvDate = (TextView) listItem.findViewById(R.id.date);

			String textodata = feedFiltrado.getItem(pos).getDate();
			String textoTitulo = feedFiltrado.getItem(pos).getTitle();
			// Control si el grupo es privado en caso de que si y ya
			// tenga el el grupo solamente 1 avisos
			if (feedFiltrado.getItemCount() == 1) {
				String filtroPersonalizado = prefs.getString(
						"filtroPersonalizado", "");
				boolean filtrado = false;
				if (filtroPersonalizado.equals("")) {
					if (feedFiltrado.getItem(pos).getTipo() != null) {
						if (prefs.getBoolean("cbRadar", true)
								&& feedFiltrado.getItem(pos).getTipo()
										.equals("radar")) {
							filtrado = true;
						} else if (prefs.getBoolean("cbControl", true)
								&& feedFiltrado.getItem(pos).getTipo()
										.equals("control")) {
							filtrado = true;
						} else if (prefs.getBoolean("cbAccidente", true)
								&& feedFiltrado.getItem(pos).getTipo()
										.equals("accidente")) {
							filtrado = true;
						} else if (prefs.getBoolean("cbCaravana", true)
								&& feedFiltrado.getItem(pos).getTipo()
										.equals("caravana")) {
							filtrado = true;
						} else if (prefs.getBoolean("cbHelicoptero", true)
								&& feedFiltrado.getItem(pos).getTipo()
										.equals("helicoptero")) {
							filtrado = true;
						}
					}
				} else {
					if (feedFiltrado
							.getItem(pos)
							.getDescription()
							.toLowerCase(Locale.getDefault())
							.contains(filtroPersonalizado)
							|| feedFiltrado
									.getItem(pos)
									.getTitle()
									.toLowerCase(Locale.getDefault())
									.contains(filtroPersonalizado)) {
						filtrado = true;
					}
				}
				if (!filtrado) {
					textoTitulo = getResources().getString(R.string.grupoPrivado);
					// This changes the item itself, so the detail screen, which receives
					// feedFiltrado, shows the same replacement text.
					feedFiltrado.getItem(pos).setDescription(
							getResources().getString(R.string.grupoPrivado));
					tvTitle.setTextSize(14);
				}
			}
			// Fin del control

			// Si el grupo tiene mas de 1 aviso y el aviso no tiene titulo
			// se pinta en la cabecera el nombre del feed
			else if (textoTitulo == null) {
				textoTitulo = getResources().getString(R.string.nuevoAviso)
						+ " " + prefs.getString("nombreFeed", "");
			}
			// The item's tipo and image value are passed together with the target view.
			imageLoader.DisplayImage(feedFiltrado.getItem(pos).getTipo(),
					feedFiltrado.getItem(pos).getImage(), iv);
			tvTitle.setText(textoTitulo);
			tvDate.setText(textodata);
			return listItem;
		}

	}

	/**
	 * Reads the first line of the private file "idioma". "catalan" selects Catalan; any other
	 * content selects Spanish.
	 */
	private void cambiaIdioma() {
		FileInputStream fIn;
		try {
			String nombreArchivo = "idioma";
			fIn = openFileInput(nombreArchivo);
			BufferedReader br = new BufferedReader(new InputStreamReader(fIn));
			String idioma = br.readLine();
			br.close();
			if (idioma.equals("catalan")) {
				opcion_idioma = 2;
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				android.content.res.Configuration conf = res.getConfiguration();
				conf.locale = new Locale("ca");
				res.updateConfiguration(conf, dm);
			} else {
				opcion_idioma = 1;
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				android.content.res.Configuration conf = res.getConfiguration();
				conf.locale = new Locale("es");
				res.updateConfiguration(conf, dm);
			}

		} catch (Exception e) {
			// A missing file, or an empty one whose null line fails in equals, lands here. The
			// locale is then left untouched and only opcion_idioma is set from the system locale.
			String idiomaSistema;
			idiomaSistema = getResources().getConfiguration().locale
					.getDisplayName();
			// The match is on the exact display name, which itself depends on the default locale.
			// Any other text, such as the same locale named in another language, counts as Catalan
			// (2).
			if (idiomaSistema.equals("espa\u00f1ol (Espa\u00f1a)")) {
				opcion_idioma = 1;
			} else {
				opcion_idioma = 2;
			}
		}
	}

	/**
	 * Uses tappx first when the hosts file mentions admob, and AdMob otherwise; each can fall back
	 * to the other once.
	 */
	public void sacarPubli() {
		if (adblockcheck()) {
			sacaPubliTappx();
		} else {
			sacaPubliAdmob();
		}
	}
	
	private void sacaPubliAdmob(){
		Log.d("PUBLI","sacaPubliAdmob()");
		// The AdMob banner is created in code and appended to the "publi" LinearLayout before its
		// request is loaded.
		AdView adView = new AdView(this, AdSize.BANNER,
				"ADMOB_AD_UNIT_ID_PLACEHOLDER");
		adView.setAdListener(new com.google.ads.AdListener() {

			@Override
			public void onDismissScreen(Ad arg0) {

			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
				// Only the first failure of either network starts the other one.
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
		Log.d("PUBLI","sacaPubliTappx()");
		// Anchors the tappx banner to the bottom of its RelativeLayout at its natural size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		// The returned banner is kept so onDestroy can destroy it.
		adBanner = Utils.BannerConfigureAndShowInRelativeLayout(this, R.id.relativeTappx, adBanner, TAPPX_KEY, params, false);	
	}
	
	/**
	 * Scans /etc/hosts line by line for the substring "admob", stopping at the first hit.
	 */
	private boolean adblockcheck() {
	    boolean result = false;
	    try {
	        // Creamos un bufferedReader que nos permitira leer el host files
	        BufferedReader in = new BufferedReader(
	        		new InputStreamReader(
	        				new FileInputStream("/etc/hosts")));
	        String fileLine = null;
	        String str = "admob";
	        //Repasamos todo el fichero hosts
	        while (!result && (fileLine = in.readLine()) != null) {
	           //si encuentra que contiene admob es que la app tiene adblock
	           if(fileLine.contains(str)) {
	                result = true; //adBlock encontrado
	           }
	        }   
	        in.close(); // cerrar el fichero
	    } catch (UnknownHostException ex) {
	        // Any read failure, such as a missing or unreadable hosts file, yields false, so AdMob
	        // is tried first.
	        result=false; // unknown host (no adBlock detectado)
	    } catch (IOException exc) {
	        result=false;// error( no adBlock detectado)
	    }  
	    return result;
	}


	@Override
	public void onDismissScreen(com.tappx.ads.Ad arg0) {
		
	}


	@Override
	public void onFailedToReceiveAd(com.tappx.ads.Ad arg0, com.tappx.ads.AdRequest.ErrorCode arg1) {
		// Same single hand-off as the AdMob listener, in the other direction.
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
		Log.d("tappxAdListener", "onReceiveAd()");	
		
	}
	/**
	 * Same flow as the about_option menu item: it needs a selected feed and a connection. It then
	 * stores the feed's email under "email" and starts FormActivity.
	 */
	private void mandaAviso(){
		// Abrimos el formulario para mandar un aviso al email del feed seleccionado
		if (prefs.getBoolean("feedSeleccionado", false)) {
			if (networkAvailable()) {
					// The email is looked up by the saved feed name, which is what FormActivity is
					// started after.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("email", mapFeedNombreEmail.get(prefs.getString("nombreFeed", "")));
					editor.commit();
					startActivity(new Intent(this, FormActivity.class));
				} else {
				Toast toast = Toast.makeText(this,
						getResources().getString(R.string.noInternet),
						Toast.LENGTH_LONG);
				toast.show();
			}

		} else {
			Toast toast = Toast.makeText(this,
					getResources().getString(R.string.debesSeleccionarFeed),
					Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
