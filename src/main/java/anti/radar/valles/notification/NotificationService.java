/*
 * Background check that compares a freshly fetched feed with the copy kept in app-private storage
 * and posts a notification when they differ. onHandleIntent loads the default preferences into
 * prefs. Only if the notifications checkbox is on does iniciarServicio read the stored feed id and
 * run ejecutarTarea. That task fetches the remote feed through DOMParser and loads the stored one
 * with readFeed. It filters both with devuelveFeedFiltrado and calls notifica and writeFeed when
 * the filtered remote feed has more items or a different first title.
 */
package anti.radar.valles.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import anti.radar.valles.R;
import anti.radar.valles.rssreader.SplashActivity;
import anti.radar.valles.rssreader.parser.DOMParser;
import anti.radar.valles.rssreader.parser.RSSFeed;
import anti.radar.valles.rssreader.parser.RSSItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

public class NotificationService extends IntentService {

    RSSFeed feedInternet;
    RSSFeed feedInterno;
    String idFeed;
    String[] listaIdFeeds;
    SharedPreferences prefs;
    /**
     * Repeat interval in milliseconds: 600000 ms is ten minutes. The broadcast receiver reads it
     * when it schedules the alarm.
     */
    public static final long TIEMPO_NOTIFICACION = 600000L;

    String UrlFacebook = "https://m.facebook.com/";
    /**
     * Private file name used by both readFeed's existence check and writeFeed.
     */
    private String fileName= "antiRadarVallesFeed.td";

    public NotificationService() {
        super("anti.radar.valles.notification.NotificationService");
    }

    public NotificationService(String name) {
        super(name);
    }

    /**
     * Relies on prefs already set by onHandleIntent. An empty idFeed makes ejecutarTarea skip the
     * fetch. Any exception is logged and swallowed, so the service just ends.
     */
    public void iniciarServicio() {
        try {
            Log.d("ServicioNotificacionAntiRadar", "Iniciando servicio...");
            idFeed = prefs.getString("idFeed","");
            listaIdFeeds = getResources().getStringArray(R.array.listaIdFeeds);
            ejecutarTarea();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ServicioNotificacionAntiRadar", e.getMessage());
        }
    }

    private void ejecutarTarea() {
        Log.d("ServicioNotificacionAntiRadar", "Ejecutando tarea...");
        try {
            // Both a connected network and a stored feed id are required; otherwise only a log
            // line is written.
            if (networkAvailable() && !idFeed.equals("")) {
                DOMParser myParser = new DOMParser();

                feedInterno = readFeed(fileName);
                feedInternet = myParser.parseXmlNoColabora(getApplicationContext(), (UrlFacebook + idFeed + "?page="));

                // Both feeds pass the same current filter, so if preferences changed since the
                // last save, the stored feed is re-filtered before the counts are compared.
                if (feedInterno != null){
                    feedInterno = devuelveFeedFiltrado(feedInterno);
                }

                if (feedInternet != null){
                    feedInternet = devuelveFeedFiltrado(feedInternet);
                }

                // With no stored file, feedInterno is null and neither branch runs, so nothing is
                // notified or written here.
                if (feedInterno != null && feedInternet!= null && feedInterno.getItemCount() < feedInternet.getItemCount()) {
                    notifica();
                    // The filtered remote feed is what gets saved, so the next run compares
                    // against exactly what triggered this notification.
                    writeFeed (feedInternet);
                }else if(feedInterno != null && feedInternet!= null && feedInterno.getItemCount() > 0 && feedInternet.getItemCount()> 0 && !feedInterno.getItem(0).getTitle().equals(feedInternet.getItem(0).getTitle())){
                    notifica();
                    writeFeed (feedInternet);
                }

                Log.d("ServicioNotificacionAntiRadar", "Tarea ejecutada");
            } else {
                Log.d("ServicioNotificacionAntiRadar", "no internet o idfeed al ejecutar tarea");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ServicioNotificacionAntiRadar", "Fallo al ejecutar tarea");
        }
    }

    /**
     * Returns null when the file is absent or deserialization fails. The caller treats null as no
     * stored feed.
     */
    private RSSFeed readFeed(String fName) {
        RSSFeed _feed = null;

        File feedFile = getBaseContext().getFileStreamPath(fileName);
        if (!feedFile.exists()){
            return _feed;
        }

        FileInputStream fIn = null;
        ObjectInputStream oin = null;

        try {
            fIn = openFileInput(fName);
            oin = new ObjectInputStream(fIn);
            _feed = (RSSFeed) oin.readObject();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return _feed;
    }

    /**
     * Notification id 1 is fixed, so a new alert replaces the previous one instead of stacking.
     */
    private void notifica(){

        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        int icono = R.drawable.icono;
        String textoEstado = getResources().getString(R.string.nuevoAvisoNotificacion);
        long hora = System.currentTimeMillis();

        Notification notif = new Notification(icono, textoEstado, hora);

        Intent notificationIntent = new Intent(this, SplashActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing SplashActivity instead of opening another
        // copy on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,0);

        notif.setLatestEventInfo(getApplicationContext(), getResources().getString(R.string.app_name), getResources().getString(R.string.nuevoAvisoNotificacion), pendingIntent);

        // Plain assignment makes AUTO_CANCEL the only flag, so tapping the notification dismisses
        // it.
        notif.flags = Notification.FLAG_AUTO_CANCEL;
        notif.defaults |= Notification.DEFAULT_SOUND;
        notif.defaults |= Notification.DEFAULT_LIGHTS;

        nm.notify(1, notif);
    }

    /**
     * True if any listed network is CONNECTED. A null manager or list gives false.
     */
    private boolean networkAvailable() {
        boolean connected = false;
        ConnectivityManager connectMgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectMgr != null){
            NetworkInfo[] netInfo = connectMgr.getAllNetworkInfo();

            if (netInfo != null){
                for (NetworkInfo net : netInfo) {
                    if (net.getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    }
                }
            }
        }else{
            Log.d("NETWORK", "No network available");
        }

        return connected;
    }

    /**
     * Overwrites the file in private mode. Errors are printed, not thrown, so ejecutarTarea
     * carries on.
     */
    private void writeFeed (RSSFeed data){

        FileOutputStream fOut = null;
        ObjectOutputStream oos = null;

        try {
            fOut = openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fOut);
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

    /**
     * Builds a new feed, in the original order. With no custom filter, an item is kept only if its
     * tipo is one of the five known types and that type's checkbox is on (each defaults to true);
     * a null tipo is dropped. With a custom filter, the lowercased description or title must
     * contain the filter text; then the same type rule applies, except that a null tipo is kept.
     * Example: filter "ap-7" keeps an item with null tipo titled "Radar AP-7".
     */
    private RSSFeed devuelveFeedFiltrado (RSSFeed feedAfiltrar){
        RSSFeed feedaux = new RSSFeed();
        String filtroPersonalizado = prefs.getString("filtroPersonalizado","");

        for (int i = 0; i < feedAfiltrar.getItemCount(); i++) {
            RSSItem rssItemAux = feedAfiltrar.getItem(i);
            if (filtroPersonalizado.equals("")) {
                if(rssItemAux.getTipo() != null){
                    if (prefs.getBoolean("cbRadar", true) && rssItemAux.getTipo().equals("radar")){
                        feedaux.addItem(rssItemAux);
                    }else if (prefs.getBoolean("cbControl", true) && rssItemAux.getTipo().equals("control")){
                        feedaux.addItem(rssItemAux);
                    }else if (prefs.getBoolean("cbAccidente", true) && rssItemAux.getTipo().equals("accidente")){
                        feedaux.addItem(rssItemAux);
                    }else if (prefs.getBoolean("cbCaravana", true) && rssItemAux.getTipo().equals("caravana")){
                        feedaux.addItem(rssItemAux);
                    }else if (prefs.getBoolean("cbHelicoptero", true) && rssItemAux.getTipo().equals("helicoptero")){
                        feedaux.addItem(rssItemAux);
                    }
                }
            } else if ((rssItemAux.getDescription().toLowerCase(Locale.getDefault()).contains(filtroPersonalizado))||(rssItemAux.getTitle().toLowerCase(Locale.getDefault()).contains(filtroPersonalizado))) {

                if(rssItemAux.getTipo() != null){
                    if (prefs.getBoolean("cbRadar", true) && rssItemAux.getTipo().equals("radar")){
                        feedaux.addItem(rssItemAux);
                    }else if (prefs.getBoolean("cbControl", true) && rssItemAux.getTipo().equals("control")){
                        feedaux.addItem(rssItemAux);
                    }else if (prefs.getBoolean("cbAccidente", true) && rssItemAux.getTipo().equals("accidente")){
                        feedaux.addItem(rssItemAux);
                    }else if (prefs.getBoolean("cbCaravana", true) && rssItemAux.getTipo().equals("caravana")){
                        feedaux.addItem(rssItemAux);
                    }else if (prefs.getBoolean("cbHelicoptero", true) && rssItemAux.getTipo().equals("helicoptero")){
                        feedaux.addItem(rssItemAux);
                    }
                }else{
                    feedaux.addItem(rssItemAux);
                }
            }
        }

        return feedaux;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (prefs.getBoolean("cbNotificaciones", true)) {
            iniciarServicio();
            Log.d("ServicioNotificacionAntiRadar", "Servicio iniciado");
        }
    }
}
