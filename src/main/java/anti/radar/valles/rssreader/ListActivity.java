/*
 * Shows the chosen feed's items as a filtered list, with a feed picker, a two-language toggle and
 * an ad banner. onCreate builds maps from feed name to id and to email, taken from the intent or
 * from string arrays. It then applies the saved language and places an ad. When the
 * feedSeleccionado preference is set, it takes the RSSFeed from the intent, filters it into
 * feedFiltrado and binds CustomListAdapter to it. Filtering reads the checkbox and custom-text
 * preferences, and onRestart runs it again so changes made elsewhere show on return. Choosing
 * another feed or switching language writes preferences, restarts through SplashActivity and
 * finishes this activity.
 */
package anti.radar.valles.rssreader;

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
import anti.radar.valles.rssreader.image.ImageLoader;
import anti.radar.valles.rssreader.parser.RSSFeed;
import anti.radar.valles.rssreader.parser.RSSItem;

import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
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

public class ListActivity extends Activity implements com.tappx.ads.AdListener{

	/**
	 * Maps each display name to its feed id; the spinner uses it to store idFeed for the feed it
	 * picks.
	 */
	HashMap<String, String> mapFeedNombreId;
	/**
	 * Maps each display name to a contact email; the about option reads it.
	 */
	HashMap<String, String> mapFeedNombreEmail;
	/**
	 * This is the same array object as listaNombresFeeds, so sorting it in onCreate also reorders
	 * that field.
	 */
	String[] arrayNombresFeedsOrdenada; 
	/**
	 * Sorted names behind the spinner. A spinner position is an index into this list.
	 */
	List<String> listaNombresFeedsOrdenada;
	String[] listaNombresFeeds;
	String[] listaIdFeeds;
	String[] listaEmailsFeeds;
	String feedLink;
	CustomListAdapter adapter ;
	ListView lv;
    /**
     * Full feed from the intent. It is never changed here, and every filtering pass starts again
     * from it.
     */
    RSSFeed feed;
    /**
     * Current filtered view of feed, replaced by filtrarItems. The adapter and DetailActivity both
     * index into it, so a row's position matches the pos sent on a click.
     */
    RSSFeed feedFiltrado;
    SharedPreferences prefs;
    AppRater appRater;
    /**
     * Lets the spinner listener skip the selection event the spinner fires when it is first set
     * up, so opening the menu does not reload the feed.
     */
    boolean primeraVezSpinner = true;
    //IDIOMA
    int opcion_idioma;
    
    private static final String TAPPX_KEY = "YOUR_TAPPX_KEY";
	/**
	 * Kept so the banner helper can get it back on a later call and so onDestroy can release it.
	 */
	private TAPPXAdView adBanner;	
	// Set by the first ad failure: that one hands over to the other network, a later one does not.
	private boolean publiFallida;

    
    /**
     * Adapter over feedFiltrado. Items and ids are just positions, so callers must look rows up in
     * feedFiltrado themselves.
     */
    class CustomListAdapter extends BaseAdapter {
		
		private LayoutInflater layoutInflater;
		public ImageLoader imageLoader;
		public CustomListAdapter(ListActivity activity) {
			layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Built from the application context. onDestroy clears this loader's cache.
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}
		public int getCount() {
			// Reads feedFiltrado on every call, so after filtrarItems replaces it, calling
			// notifyDataSetChanged is enough.
			return feedFiltrado.getItemCount();

		}
		public Object getItem(int position) {
			// Returns the position itself, not the RSSItem.
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Each row gets its own view type, equal to its position, so any convertView handed back
		 * belongs to that same row. ListView reads the count only when the adapter is set, so it is
		 * the whole feed's, which refiltering never exceeds. The count is raised to 1 on an empty
		 * list because ListView rejects a type count below 1.
		 */
		public int getViewTypeCount() {
			int count = feed.getItemCount();
			if(count<1)
				count=1;
			return count;
		}
		public int getItemViewType(int position) { 
			return position;
			}
		
		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View vi=convertView;
			int pos = position;
			// A recycled view is reused without checks; since each position has its own view type,
			// it already belongs to this row.
			if(convertView == null){
				vi = layoutInflater.inflate(R.layout.list_item, null);
			}
			
			ImageView iv = (ImageView) vi.findViewById(R.id.thumb);
			
			TextView tvTitle = (TextView) vi.findViewById(R.id.title); 
			TextView tvDate = (TextView) vi.findViewById(R.id.date);
			
			String textoData = feedFiltrado.getItem(pos).getDate();		    
			
		    String textoTitulo = feedFiltrado.getItem(pos).getTitle();
		    
		    // With exactly one row, the filter rules are checked again here. They differ from
		    // filtrarItems in one case. With an empty custom filter, an item with a null type
		    // passes filtrarItems, but here filtrado stays false. That item is then shown under
		    // the private-group text.
		    if(feedFiltrado.getItemCount()==1){
		    	// Con un solo elemento, si no pasa los filtros se muestra como grupo privado
		    	String filtroPersonalizado = prefs.getString("filtroPersonalizado", "");
		    	boolean filtrado = false;
		    	if(filtroPersonalizado.equals("")){
		    		if(feedFiltrado.getItem(pos).getTipo()!=null){
			    		if(prefs.getBoolean("cbRadar", true) && 
			    			feedFiltrado.getItem(pos).getTipo().equals("radar"))
			    			
			    			filtrado = true;
			    		else if(prefs.getBoolean("cbControl", true) && 
			    			feedFiltrado.getItem(pos).getTipo().equals("control"))
			    			
			    			filtrado = true;
			    		else if(prefs.getBoolean("cbAccidente", true) && 
			    			feedFiltrado.getItem(pos).getTipo().equals("accidente"))
			    			
			    			filtrado = true;	
			    		else if(prefs.getBoolean("cbCaravana", true) && 
			    			feedFiltrado.getItem(pos).getTipo().equals("caravana"))
			    			
			    			filtrado = true;
			    		else if(prefs.getBoolean("cbHelicoptero", true) && 
			    			feedFiltrado.getItem(pos).getTipo().equals("helicoptero"))
			    			
			    			filtrado = true;
			    			
			    	}
			    	
		    	}
		    	else if(feedFiltrado.getItem(pos).getDescription().toLowerCase(Locale.getDefault()).contains(filtroPersonalizado) || feedFiltrado.getItem(pos).getTitle().toLowerCase(Locale.getDefault()).contains(filtroPersonalizado))
		    		
		    		filtrado = true;
		    	
		    	// The replacement text is also written into the RSSItem's description, so the item
		    	// later sent to DetailActivity carries it too.
		    	if(!filtrado){
		    		textoTitulo = getResources().getString(R.string.grupoPrivado);
		    		feedFiltrado.getItem(pos).setDescription(getResources().getString(R.string.grupoPrivado));
		    		tvTitle.setTextSize(14);
		    	}
		    }
		    else if(textoTitulo==null)
		    	textoTitulo = getResources().getString(R.string.nuevoAviso)+" "+prefs.getString("nombreFeed", "");
		    
		    imageLoader.DisplayImage(feedFiltrado.getItem(pos).getTipo() , feedFiltrado.getItem(pos).getImage(), iv);
			tvTitle.setText(textoTitulo);
			tvDate.setText(textoData);
			
			return vi;
		}
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        listaNombresFeeds = getResources().getStringArray(R.array.listaNombreFeeds);
        listaIdFeeds = getResources().getStringArray(R.array.listaIdFeeds);
        listaEmailsFeeds = getResources().getStringArray(R.array.listaEmails);
        // Extras come from the launching screen. Without extras, the maps pair the three string
        // arrays index by index, so the arrays must line up in length and order.
        if(getIntent().getExtras()!=null){
        	mapFeedNombreId = (HashMap<String, String>) getIntent().getExtras().get("mapFeedNombreId");
        	mapFeedNombreEmail = (HashMap<String, String>) getIntent().getExtras().get("mapFeedNombreEmail");
        }
        else{
        	mapFeedNombreId = new HashMap<String, String>();
        	mapFeedNombreEmail = new HashMap<String, String>();
        	for(int i =0; i<listaNombresFeeds.length; i++)
        	{
        		mapFeedNombreId.put(listaNombresFeeds[i], listaIdFeeds[i]);
        		mapFeedNombreEmail.put(listaNombresFeeds[i], listaEmailsFeeds[i]);
        	}
        }
        arrayNombresFeedsOrdenada = listaNombresFeeds;
        
        
        // Sorting must stay after the maps are filled. It reorders listaNombresFeeds in place and
        // would break the index pairing with ids and emails.
        Arrays.sort(arrayNombresFeedsOrdenada);
        
		listaNombresFeedsOrdenada = new ArrayList<String>(
                Arrays.asList(arrayNombresFeedsOrdenada));
		
		//IDIOMA
		cambiaIdioma();
        
        // The language is applied before the layout is inflated, so its strings come from the
        // chosen locale.
        setContentView(R.layout.feed_list);
        // Must follow setContentView, because both ad paths look up containers in the layout.
        sacarPubli();
        
        appRater = new AppRater(this);
        AppRater.app_launched(this);
        
		// When this flag is set, the intent is expected to carry the RSSFeed under "feed".
		if(prefs.getBoolean("feedSeleccionado", false))
        {
			// Recibimos el objeto RSSFeed del intent
			feed = (RSSFeed) getIntent().getExtras().get("feed");
			
			// Must run before the adapter is created, because getCount and getView read
			// feedFiltrado.
			filtrarItems();
			
			SharedPreferences.Editor editor = prefs.edit();
	        // Tells onDestroy there is an image cache to clear.
	        editor.putBoolean("vistaCargada", true);
	    	editor.commit();
	    	
	    	// Lo asignamos al adaptador del listView
	        lv = (ListView) findViewById(R.id.listView);
	        lv.setVerticalFadingEdgeEnabled(true);
	        
            adapter = new CustomListAdapter(this);
	        lv.setAdapter(adapter);
	        
	        //Cuando pulsamos sobre un feed abrimos la DetailActivity pasando la posicion del item seleccionado y el objeto RSSFeed.
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	public void onItemClick(AdapterView<?> myAdapter, View myView, int pos, long id) {
					// Creamos el objeto bundle que almacenara el objeto RSSFeed y lo pasaremos a la DetailActivity
					Bundle bundle = new Bundle();
					
					// Passes the filtered feed, so pos indexes the same list the tapped row came
					// from.
					bundle.putSerializable("feed", feedFiltrado);
					// Creamos el objeto intent que abrira la DetailActivity, almacenamos en el bundle lo que queremos pasarle y lo lanzamos
					Intent intent = new Intent(ListActivity.this, DetailActivity.class);
					intent.putExtras(bundle);
					intent.putExtra("pos", pos);
					// Arrancamos la activity
					startActivity(intent); 
			}});
        }
        else
        {
        	Toast toast = Toast.makeText(this, getResources().getString(R.string.seleccionaFeed), Toast.LENGTH_LONG);
    		toast.show();
        }
     }
    
    @SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu){
    	
    	MenuInflater inflater = new MenuInflater(this);
    	inflater.inflate(R.menu.activity_main, menu);
    	
    	ArrayAdapter<String> adaptadorSpinnerNombres = new ArrayAdapter<String>(this,
				R.layout.spinner_item, listaNombresFeedsOrdenada);
		// The spinner is the action view of the feed_spinner menu item. When a feed is selected,
		// it is set to the stored feed name's index in the sorted list.
		final Spinner spinner = (Spinner) menu.findItem(R.id.feed_spinner).getActionView();
		spinner.setAdapter(adaptadorSpinnerNombres);
		
		// Seleccionamos el nombre del feed que estamos visualizando
		if(prefs.getBoolean("feedSeleccionado", false))
		spinner.setSelection(listaNombresFeedsOrdenada.indexOf(prefs.getString("nombreFeed", "")));
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				
				// The first call comes from the spinner's own initial selection and is only used
				// up here.
				if(primeraVezSpinner)
					{
					primeraVezSpinner=false;
					}
				
				else
				{
				// Si no es el primer item
				if(position != 0){
					
					// Position 0 never switches feed. For any other position, the name, its id
					// from mapFeedNombreId and reinicioApp are committed. SplashActivity is then
					// started and this activity finished, so the new feed loads from scratch.
					SharedPreferences.Editor editor = prefs.edit();
				    editor.putString("nombreFeed", listaNombresFeedsOrdenada.get(position));
				    editor.putBoolean("feedSeleccionado", true);
				    editor.putString("idFeed", mapFeedNombreId.get(listaNombresFeedsOrdenada.get(position)));
				    editor.putBoolean("reinicioApp", true);
				    editor.commit();
				    
					Intent miIntent= new Intent(ListActivity.this, SplashActivity.class);
					startActivity(miIntent);
					ListActivity.this.finish();
				
				}
				
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		
		return super.onCreateOptionsMenu(menu);
    	
    }
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		// The filter screen needs neither a feed nor a network. Coming back from it triggers
		// onRestart, which filters again.
		if(item.getItemId()==R.id.btFiltroAvisos){
			
			Intent miIntent= new Intent(ListActivity.this, ConfiguracionActivity.class);
			startActivity(miIntent);
		}
		else if(item.getItemId()==R.id.btIdioma){
			// 1 --> castellano 2 --> catalan
			
			if(opcion_idioma==1){
				// The change goes into the shared Resources configuration, so only strings loaded
				// afterwards follow it; the restart below makes the screens load them again.
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				android.content.res.Configuration conf = res.getConfiguration();
				conf.locale = new Locale("ca");
				res.updateConfiguration(conf, dm);
				
				opcion_idioma=2;
			}
			else
			{
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				android.content.res.Configuration conf = res.getConfiguration();
				conf.locale = new Locale("es");
				res.updateConfiguration(conf, dm);
				
				opcion_idioma=1;
			}

			// opcion_idioma has already been flipped, so the file gets the new choice.
			// cambiaIdioma reads only the first line. A write failure is swallowed, and the next
			// launch then falls back to the device locale.
			try {
				
				String idioma;
				if(opcion_idioma==1)
        			idioma = "castellano";
        		else
        			idioma = "catalan";
				
				FileOutputStream fOut = openFileOutput("idioma", MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fOut); 
				osw.write(idioma + "\n");
				osw.flush();
				osw.close();
			} catch (Exception e) {
        	}
			
			// Committed synchronously, before SplashActivity starts and this activity finishes.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("reinicioApp", true);
			editor.commit();
			Intent miIntent= new Intent(ListActivity.this, SplashActivity.class);
			startActivity(miIntent);
			finish();
            return true;
		}
		else if(prefs.getBoolean("feedSeleccionado", false))
		{
			// Only the contact option is handled here, and only when online. When offline, any
			// item other than the filter and language buttons shows the no-internet toast.
			if(networkAvailable())
			{
				if(item.getItemId()==R.id.about_option) {
					SharedPreferences.Editor editor = prefs.edit();
					// Stores the contact address of the feed now shown, found by its stored name,
					// for FormActivity to use.
					editor.putString("email", mapFeedNombreEmail.get(prefs.getString("nombreFeed", "")));
					editor.commit();
					Intent miIntent= new Intent(ListActivity.this, FormActivity.class);   
		            startActivity(miIntent);
		            return true; 
				}
			}
			else		
			{	Toast toast = Toast.makeText(this, getResources().getString(R.string.noInternet), Toast.LENGTH_LONG);
			toast.show();}
		}
		else {
    		// Without a selected feed, every item except the filter and language buttons only
    		// shows a toast.
    		Toast toast = Toast.makeText(this, getResources().getString(R.string.debesSeleccionarFeed), Toast.LENGTH_LONG);
    		toast.show();
		}
		
			return super.onOptionsItemSelected(item);  
	}
	
	// Refrescar vista llamada desde onRestart
	private void refrescarVista(){
		
		// Rebuilds feedFiltrado from preferences that may have changed in another screen, then
		// redraws. This relies on the adapter built in onCreate.
		filtrarItems();
		
		adapter.notifyDataSetChanged();
	}

	// Destruimos la imageCache al salir de la aplicacion si previamente cargamos la vista
	@SuppressWarnings({ "deprecation", "static-access" })
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        // vistaCargada is a stored preference set in onCreate, so it stays true on later launches.
        // The adapter null check covers a run in which no list was built.
        if(prefs.getBoolean("vistaCargada", false)){
        	if(adapter!=null){
        		if(adapter.imageLoader!=null){
        			adapter.imageLoader.clearCache();
        			adapter.notifyDataSetChanged();
        		}
        	}
        }	
        
        // adBanner is set only if the Tappx path ran.
        if(adBanner != null) {
			adBanner.destroy();		
		}
    }
	
	// Comprobacion de si tenemos conexion a internet
	public boolean networkAvailable() {
	    boolean retorno = false;
		ConnectivityManager connectMgr = null;
	    NetworkInfo[] netInfo;
	    Context c = getApplicationContext();
	    
	    connectMgr = (ConnectivityManager) c.getSystemService(
	            Context.CONNECTIVITY_SERVICE);
	    
	    if (connectMgr != null)
	    {
	    	// The result is true as soon as any reported network is CONNECTED. A missing service
	    	// or an empty list leaves it false.
	    	netInfo = connectMgr.getAllNetworkInfo();
	    	if (netInfo != null)
		    {
		    	for (NetworkInfo net : netInfo)
		        {
		    		if (net.getState() == NetworkInfo.State.CONNECTED)
		            {
		                retorno = true;
		                break;
		            }
		        }
		    }
	    }
	    else
	    {
	    	Log.d("NETWORK", "No network available");
	    }
	        
	    return retorno;
	}
	
	//IDIOMA
	private void cambiaIdioma(){
		String nombreArchivo = "idioma";
		// 1 --> castellano 2 --> catalan
		
		
        try {
        	// Reads the file written by the language option. Only an exact first line "catalan"
        	// selects Catalan ("ca"); any other text selects Spanish ("es").
        	FileInputStream fIn = openFileInput(nombreArchivo) ;
        	BufferedReader br = new BufferedReader(new InputStreamReader(fIn));
        	// On an empty file readLine returns null, and that ends in the catch, like a missing
        	// file.
        	if(br.readLine().equals("catalan")){
        		opcion_idioma = 2;
    			
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				android.content.res.Configuration conf = res.getConfiguration();
				conf.locale = new Locale("ca");
				res.updateConfiguration(conf, dm);
        	}
        	else
        	{
        		opcion_idioma = 1;
    			
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				android.content.res.Configuration conf = res.getConfiguration();
				conf.locale = new Locale("es");
				res.updateConfiguration(conf, dm);
        	}
        	br.close();
        	
        	
		} catch (Exception e) {
		       
			// The fallback leaves the configuration as it is and only sets opcion_idioma. It is 1
			// only when the locale's display name matches this exact text, otherwise 2. The first
			// toggle then switches away from that value.
			if(getResources().getConfiguration().locale.getDisplayName().equals("espa\u00f1ol (Espa\u00f1a)"))
			{
			opcion_idioma = 1;
			}
			else
			{
			opcion_idioma = 2;
			}
		}

	}

    
    @Override
	protected void onRestart() {
		super.onRestart();
		// Refilters only when a feed is selected, matching onCreate, which builds the adapter only
		// in that case.
		if(prefs.getBoolean("feedSeleccionado", false))
		{
		refrescarVista();
		}
	}
    
    private void filtrarItems(){
    	
    	// A new RSSFeed is built on every call, so the adapter must be notified afterwards.
    	feedFiltrado = new RSSFeed();
    	
    	// With an empty filter, items are kept by type alone. Otherwise an item must also contain
    	// the filter text in its lower-cased description or title.
    	String filtroPersonalizado = prefs.getString("filtroPersonalizado", "");

		for(int i = 0 ; i<feed.getItemCount(); i++)
		{
			RSSItem rssItemAux = feed.getItem(i);
			
			
			if(filtroPersonalizado.equals(""))
    		{

				// Items without a type are always kept. A typed item is kept only when its type is
				// one of the five known ones and that type's checkbox preference, default true, is
				// on. An unknown type is dropped. For example, with cbControl false a "control"
				// item fails its branch, matches none of the others, and is left out.
				if(rssItemAux.getTipo()!=null)
	    		{
		    		if(prefs.getBoolean("cbRadar", true) && 
		    			rssItemAux.getTipo().equals("radar"))
		    			
		    			feedFiltrado.addItem(rssItemAux);
		    		else if(prefs.getBoolean("cbControl", true) && 
		    			rssItemAux.getTipo().equals("control"))
		    			
		    			feedFiltrado.addItem(rssItemAux);
		    		else if(prefs.getBoolean("cbAccidente", true) && 
		    			rssItemAux.getTipo().equals("accidente"))
		    			
		    			feedFiltrado.addItem(rssItemAux);
		    		else if(prefs.getBoolean("cbCaravana", true) && 
		    			rssItemAux.getTipo().equals("caravana"))
		    			
		    			feedFiltrado.addItem(rssItemAux);
		    		else if(prefs.getBoolean("cbHelicoptero", true) && 
		    			rssItemAux.getTipo().equals("helicoptero"))
		    			
		    			feedFiltrado.addItem(rssItemAux);
		    			
		    	}
				else
					feedFiltrado.addItem(rssItemAux);
	    			
	    	}
			else if(rssItemAux.getDescription().toLowerCase(Locale.getDefault()).contains(filtroPersonalizado) || rssItemAux.getTitle().toLowerCase(Locale.getDefault()).contains(filtroPersonalizado))
	    	{
				// The same type rules apply after the text match. For example, filter "radar",
				// type "accidente", a title containing "radar" and cbAccidente on keep the item.
				if(rssItemAux.getTipo()!=null)
	    		{
		    		if(prefs.getBoolean("cbRadar", true) && 
		    			rssItemAux.getTipo().equals("radar"))
		    			
		    			feedFiltrado.addItem(rssItemAux);
		    		else if(prefs.getBoolean("cbControl", true) && 
		    			rssItemAux.getTipo().equals("control"))
		    			
		    			feedFiltrado.addItem(rssItemAux);
		    		else if(prefs.getBoolean("cbAccidente", true) && 
		    			rssItemAux.getTipo().equals("accidente"))
		    			
		    			feedFiltrado.addItem(rssItemAux);
		    		else if(prefs.getBoolean("cbCaravana", true) && 
		    			rssItemAux.getTipo().equals("caravana"))
		    			
		    			feedFiltrado.addItem(rssItemAux);
		    		else if(prefs.getBoolean("cbHelicoptero", true) && 
		    			rssItemAux.getTipo().equals("helicoptero"))
		    			
		    			feedFiltrado.addItem(rssItemAux);
		    			
		    	}
				else
					feedFiltrado.addItem(rssItemAux);
	    	}
		}
		
    	
    }
    
	public void sacarPubli(){
		// When the hosts check matches, the banner goes straight to Tappx; otherwise AdMob is
		// tried first.
		if(adblockcheck()) {
			sacaPubliTappx();
		} else {
			sacaPubliAdmob();
		}
	}
    
    //Metodo que carga la publicidad
	private void sacaPubliAdmob(){
		
		Log.d("PUBLI", "sacaPubliAdmob()");
		
		// Creamos un AdView, especificamos el tamaño (BANNER) y el id que nos da AdMob
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_AD_UNIT_ID");
        // Especificamos el objeto AdListener
        adView.setAdListener(new com.google.ads.AdListener()
        {
        @Override
        // Si no se recibe publicidad...
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
        {
			if (!publiFallida) {
				publiFallida = true;
				sacaPubliTappx();
			}
        }
        @Override
        public void onDismissScreen(Ad arg0)
        {
            // Do nothing
        }
        @Override
        public void onLeaveApplication(Ad arg0)
        {
            // Do nothing
        }
        @Override
        public void onPresentScreen(Ad arg0)
        {
            // Do nothing
        }
        @Override
        // Si recibe publicidad...
        public void onReceiveAd(Ad arg0)
        {
            // Do nothing
        }
    });
	
	// Pegamos el adview al contenedor LinearLayout y cargamos la publicidad
    	LinearLayout layout = (LinearLayout) findViewById(R.id.publi);
    	// The view is added to the publi container before loading. It is not stored in a field, so
    	// onDestroy does not release it.
    	layout.addView(adView);
    	AdRequest adRequest = new AdRequest();
    	adView.loadAd(adRequest);
	}
	
	private void sacaPubliTappx(){
		
		Log.d("PUBLI", "sacaPubliTappx()");
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Anchors the banner to the bottom of the relativeTappx container.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			
			// The previous adBanner is passed in and the returned banner replaces it.
			adBanner = Utils.BannerConfigureAndShowInRelativeLayout(this, R.id.relativeTappx, adBanner, TAPPX_KEY, params,
				false);
			
	}
	
	// Busca "admob" en /etc/hosts para detectar un bloqueador de anuncios
	private boolean adblockcheck()
	{
	    BufferedReader in;
	    boolean adblockfound = false;
	    try
	    {
	        in = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));
	        String line;
	        // Stops reading at the first matching line.
	        while ((adblockfound == false) && (line = in.readLine()) != null)
	        {
	            if (line.contains("admob"))
	            {
	                adblockfound = true;
	            }
	        }
	        in.close();
	    }
	    catch (UnknownHostException e)
	    {
	    }
	    catch (IOException e)
	    {
	    }
	    // Any read error, such as a missing or unreadable hosts file, returns false, which sends
	    // sacarPubli down the AdMob path.
	    return adblockfound;
	}

	@Override
	public void onDismissScreen(com.tappx.ads.Ad arg0) {
		
	}

	@Override
	public void onFailedToReceiveAd(com.tappx.ads.Ad arg0,
			com.tappx.ads.AdRequest.ErrorCode arg1) {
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

}
