/*
 * Checks the new-post notifier end to end. When connectivity arrives, the broadcast receiver
 * schedules a repeating alarm; the alarm's broadcast starts NotificationService, which fetches the
 * group's first page from GroupPages and compares it with the feed cached in a private file. A
 * notification is expected only when, after the type filters, the fresh posts outnumber the cached
 * ones or the first title differs. The service rewrites the cache, so each case here writes the
 * cache again first.
 */
package anti.radar.valles.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import anti.radar.valles.GroupPages;
import anti.radar.valles.R;
import anti.radar.valles.rssreader.SplashActivity;
import anti.radar.valles.rssreader.parser.Feeds;
import anti.radar.valles.rssreader.parser.RSSFeed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	@Before
	public void groupChosen() {
		// Every case runs with a group chosen, and requests are expected under that group's id.
		prefs.edit().putBoolean("feedSeleccionado", true).putString("idFeed", "antiradarsabadell").commit();
	}

	/** The cache as the launch writes it. */
	private void cache(String... titles) throws Exception {
		// Uses the same file name and object stream format the app reads, so the service takes
		// this feed as the last one shown.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("antiRadarVallesFeed.td", Context.MODE_PRIVATE))) {
			out.writeObject(Feeds.of(titles));
		}
	}

	/** Runs the service against the group's posts now; returns how many notifications it posted. */
	private int check(Intent intent, String... titles) throws Exception {
		// The URL field is set on the built instance before create, so the service's first request
		// goes to the local server.
		IntentServiceController<NotificationService> service = Robolectric.buildIntentService(NotificationService.class, intent);
		service.get().UrlFacebook = GroupPages.url(titles);
		service.create().handleIntent();
		int posted = shadowOf(notifications).getAllNotifications().size();
		// Clearing after each run keeps the next count from including earlier notifications.
		notifications.cancelAll();
		return posted;
	}

	@Test
	public void connectivitySchedulesTheAlarmWhoseBroadcastNotifiesOfNewPosts() throws Exception {
		cache("Radar en la C-58", "Control en Rubí");
		NotificationServiceBroadcastReceiver receiver = new NotificationServiceBroadcastReceiver();
		receiver.onReceive(context, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The repeat interval is the service's own constant, and the pending broadcast carries the
		// custom action the receiver listens for.
		assertEquals(NotificationService.TIEMPO_NOTIFICACION, alarm.getIntervalMs());
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("anti.radar.valles.NOTIFICATION", broadcast.getAction());

		// Delivering that broadcast back to the receiver is what starts the service, which is then
		// run by hand with the started intent.
		receiver.onReceive(context, broadcast);
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		IntentServiceController<NotificationService> service = Robolectric.buildIntentService(NotificationService.class, started);
		service.get().UrlFacebook = GroupPages.url("Radar en la C-58", "Control en Rubí", "Accidente en la B-30");
		service.create().handleIntent();

		// The first request is page 0 under the chosen group's id.
		assertEquals("/antiradarsabadell?page=0", GroupPages.requests.get(0));
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(R.drawable.icono, notification.icon);
		assertEquals(context.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(context.getString(R.string.nuevoAvisoNotificacion), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Three fresh posts against two cached ones triggered the notification, and the cache now
		// holds the three fetched posts.
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput("antiRadarVallesFeed.td"))) {
			assertEquals(3, ((RSSFeed) in.readObject()).getItemCount());
		}

		// With no active network, a connectivity change leaves no alarm; with notifications
		// switched off, a boot broadcast leaves none either.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		receiver.onReceive(context, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		prefs.edit().putBoolean("cbNotificaciones", false).commit();
		receiver.onReceive(context, new Intent("android.intent.action.BOOT_COMPLETED"));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void notifiesOfMorePostsOrANewFirstTitleAfterTheFilters() throws Exception {
		Intent intent = new Intent(context, NotificationService.class);
		cache("Radar en la C-58", "Control en Rubí");
		// The cases are: a third post gives one notification, two posts with a new first title
		// give one, and identical posts give none. With no cache file at all, nothing is posted
		// even though posts are fetched.
		assertEquals(1, check(intent, "Radar en la C-58", "Control en Rubí", "Accidente en la B-30"));
		cache("Radar en la C-58", "Control en Rubí");
		assertEquals(1, check(intent, "Caravana en la AP-7", "Control en Rubí"));
		cache("Radar en la C-58", "Control en Rubí");
		assertEquals(0, check(intent, "Radar en la C-58", "Control en Rubí"));
		context.deleteFile("antiRadarVallesFeed.td");
		assertEquals(0, check(intent, "Radar en la C-58", "Control en Rubí", "Accidente en la B-30"));

		// an unticked type counts on neither side
		cache("Radar en la C-58", "Control en Rubí");
		prefs.edit().putBoolean("cbAccidente", false).commit();
		// With accidents unticked, the third post is filtered out, leaving two posts on each side
		// with the same first title, so nothing is posted.
		assertEquals(0, check(intent, "Radar en la C-58", "Control en Rubí", "Accidente en la B-30"));
	}
}
