/*
 * Checks SplashActivity's startup in three cases. Offline, it shows a dialog whose positive button
 * finishes the activity. Online with no group chosen, it schedules the notification alarm and
 * opens ListActivity, which asks for a feed. With a group id in the preferences, it loads that
 * group's pages from GroupPages, writes the cache file and hands the feed and the name-to-id and
 * name-to-email maps to ListActivity as serializable extras.
 */
package anti.radar.valles.rssreader;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import anti.radar.valles.GroupPages;
import anti.radar.valles.R;
import anti.radar.valles.rssreader.parser.RSSFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void offlineShowsTheDialogWhoseExitCloses() {
		// Marking the default network inactive makes the splash treat the device as offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(context.getString(R.string.noInternet), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's click is handled through the main looper, so it is idled before checking
		// isFinishing.
		shadowOf(getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutGroupOpensTheListWhichAsksForOne() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The next scheduled alarm's PendingIntent must carry the NOTIFICATION action.
		assertEquals("anti.radar.valles.NOTIFICATION", shadowOf(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent().getAction());

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
		// The list is built from the exact intent the splash started, so it gets no feed group and
		// toasts seleccionaFeed.
		Robolectric.buildActivity(ListActivity.class, next).setup();
		assertEquals(context.getString(R.string.seleccionaFeed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withGroupLoadsItsPagesCachesTheFeedAndOpensTheList() throws Exception {
		// Both feedSeleccionado and idFeed are needed for the splash to take the loading path.
		prefs.edit().putBoolean("feedSeleccionado", true).putString("idFeed", "antiradarsabadell").commit();
		String base = GroupPages.url("Radar en la C-58", "Control en Rubí", "Accidente en la B-30", "Bon dia", "Caravana en la AP-7",
				"Radar a Terrassa", "Helicóptero sobre la C-16");
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
		// The URL field is set on the activity before setup() runs onCreate, so loading uses the
		// local pages. The first logged request shows the group id and page 0 in its path.
		controller.get().UrlFacebook = base + "#?page=";
		SplashActivity splash = controller.setup().get();
		// Loading finishes asynchronously, so the looper is idled until the splash finishes after
		// starting the list.
		GroupPages.idleUntil(() -> splash.isFinishing());

		assertEquals("/antiradarsabadell?page=0", GroupPages.requests.get(0));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
		RSSFeed feed = (RSSFeed) next.getSerializableExtra("feed");
		// All seven titles arrive as seven items in the order given, so index 6 is the last title.
		assertEquals(7, feed.getItemCount());
		assertEquals("Helicóptero sobre la C-16", feed.getItem(6).getTitle());
		assertEquals("antiradarterrassa", ((HashMap<?, ?>) next.getSerializableExtra("mapFeedNombreId")).get("Anti Radar Terrassa"));
		// Both maps are keyed by the display name from the resource arrays.
		assertEquals("avisos.rubi@example.org", ((HashMap<?, ?>) next.getSerializableExtra("mapFeedNombreEmail")).get("Anti Radar Rubí"));
		// The loaded feed must also be saved to antiRadarVallesFeed.td in the app's files
		// directory.
		assertTrue(new File(context.getFilesDir(), "antiRadarVallesFeed.td").exists());
	}
}
