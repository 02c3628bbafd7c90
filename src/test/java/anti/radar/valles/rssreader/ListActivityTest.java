/*
 * Exercises the list of posts. open builds ListActivity from the extras Feeds.extras makes for a
 * feed and runs it to the resumed state; rows reads the adapter's count after filtering, and
 * rowTitle creates the row views before reading a row's title. The cases check how rows look, how
 * the banner area behaves, that a tapped row opens the detail screen, and how the type check boxes
 * and the custom text filter decide which posts show, whether set directly or from the settings
 * screen. Preferences persist within a test, so each later open sees what earlier lines wrote.
 */
package anti.radar.valles.rssreader;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import anti.radar.valles.GroupPages;
import anti.radar.valles.R;
import anti.radar.valles.rssreader.parser.Feeds;
import anti.radar.valles.rssreader.parser.RSSFeed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Before
	public void groupChosen() {
		chooseGroup(prefs);
	}

	static void chooseGroup(SharedPreferences prefs) {
		// The list uses nombreFeed as the group's display name, for instance for a post with no
		// title.
		prefs.edit().putBoolean("feedSeleccionado", true).putString("nombreFeed", "Anti Radar Sabadell")
				.putString("idFeed", "antiradarsabadell").commit();
	}

	static ActivityController<ListActivity> open(RSSFeed feed) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class);
		intent.putExtras(Feeds.extras(RuntimeEnvironment.getApplication(), feed));
		return Robolectric.buildActivity(ListActivity.class, intent).setup();
	}

	static String rowTitle(Activity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// Creates the row views so that getChildAt has something to return.
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
	}

	static int rows(Activity activity) {
		// Counts rows after filtering, not the posts that were passed in.
		return ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount();
	}

	@Test
	public void listsThePostsWithIconTitleAndDateAndOpensTheTappedOne() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4 by 4 PNG served at /foto.png lets its width prove that the downloaded bitmap, not an
		// icon, ended up in the view.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		GroupPages.documents.put("/foto.png", png.toByteArray());
		// There are five posts: the null title at index 2 and the two identical titles all become
		// rows, and only the last post carries the image URL.
		ListActivity list = open(Feeds.withImage(Feeds.of("Radar en la C-58", "Control en Rubí", null, "Bon dia", "Bon dia"), 4, GroupPages.url() + "foto.png")).get();

		assertEquals(5, rows(list));
		assertEquals("Control en Rubí", rowTitle(list, 1));
		// A post with no title is shown as a new alert under the chosen group's name.
		assertEquals("Nuevo aviso en Anti Radar Sabadell", rowTitle(list, 2));
		ListView listView = (ListView) list.findViewById(R.id.listView);
		View first = listView.getChildAt(0);
		assertEquals("10:00", ((TextView) first.findViewById(R.id.date)).getText().toString());
		// The radar post gets its type's icon, while the untyped "Bon dia" at row 3 has no image
		// and gets the launcher icon.
		assertEquals(R.drawable.radar, shadowOf(((ImageView) first.findViewById(R.id.thumb)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_launcher, shadowOf(((ImageView) listView.getChildAt(3).findViewById(R.id.thumb)).getDrawable()).getCreatedFromResId());
		ImageView downloaded = (ImageView) listView.getChildAt(4).findViewById(R.id.thumb);
		// The image is fetched on a background thread and posted to the main looper, so the test
		// idles until the bitmap is in place.
		GroupPages.idleUntil(() -> ((BitmapDrawable) downloaded.getDrawable()).getBitmap().getWidth() == 4);
		assertEquals(4, ((BitmapDrawable) downloaded.getDrawable()).getBitmap().getWidth());
		// the banner stand-in sits where the screen asks for it, leaving the room to the list
		assertEquals(1, ((LinearLayout) list.findViewById(R.id.publi)).getChildCount());
		assertTrue(listView.getHeight() > 0);
		// a failed ad hands over to the other network once, not back and forth
		list.onFailedToReceiveAd(null, null);
		list.onFailedToReceiveAd(null, null);
		assertEquals(2, ((LinearLayout) list.findViewById(R.id.publi)).getChildCount());

		// Row 1 opens the detail screen at position 1 with the whole feed, so the detail pager can
		// page through every post.
		shadowOf(listView).performItemClick(1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("pos", -1));
		assertEquals("Control en Rubí", ((RSSFeed) detail.getSerializableExtra("feed")).getItem(1).getTitle());
	}

	@Test
	public void settingsChangedFromTheMenuFilterTheListOnReturn() {
		// Radar is unticked before opening, so of the four posts only the control and the accident
		// remain, giving two rows.
		prefs.edit().putBoolean("cbRadar", false).commit();
		ActivityController<ListActivity> controller = open(Feeds.of("Radar en la C-58", "Control en Rubí", "Radar a Rubí", "Accidente en Rubí"));
		ListActivity list = controller.get();
		assertEquals(2, rows(list));
		shadowOf(list).clickMenuItem(R.id.btFiltroAvisos);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ConfiguracionActivity.class.getName(), intent.getComponent().getClassName());
		// The list is paused and stopped as if the settings screen covered it, so that restart and
		// resume bring it back later.
		controller.pause().stop();

		ConfiguracionActivity settings = Robolectric.buildActivity(ConfiguracionActivity.class, intent).setup().get();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// the screen numbers its check boxes 1 (radar) to 7 (custom filter)
		((CheckBox) settings.findViewById(6)).setChecked(false);
		// Unticking notifications stores false and cancels the alarm; ticking the box again
		// schedules one.
		assertFalse(prefs.getBoolean("cbNotificaciones", true));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		((CheckBox) settings.findViewById(6)).setChecked(true);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		((CheckBox) settings.findViewById(1)).setChecked(true);
		((CheckBox) settings.findViewById(7)).setChecked(true);
		EditText text = (EditText) settings.findViewById(R.id.editTextFiltroPersonalizado);
		text.setText("RUBÍ");
		// The custom filter is stored in lower case as it is typed.
		assertEquals("rubí", prefs.getString("filtroPersonalizado", ""));

		// the list grows past the rows it was opened with
		controller.restart().resume();
		// With radar ticked again and "rubí" required, three of the four posts pass, one more than
		// at opening, and the accident is third.
		assertEquals(3, rows(list));
		assertEquals("Accidente en Rubí", rowTitle(list, 2));

		((CheckBox) settings.findViewById(7)).setChecked(false);
		// Unticking the custom filter empties both the field and the stored text, and the list
		// then shows every post, with the first radar post on top.
		assertEquals("", text.getText().toString());
		assertEquals("", prefs.getString("filtroPersonalizado", "x"));
		controller.pause().stop().restart().resume();
		assertEquals("Radar en la C-58", rowTitle(list, 0));
	}

	@Test
	public void filterRules() {
		// an unticked type is left out; a post with no type stays
		prefs.edit().putBoolean("cbRadar", false).commit();
		ListActivity list = open(Feeds.of("Radar en la C-58", "Control en Rubí", "Bon dia a todos")).get();
		// The radar post is dropped and the untyped greeting remains.
		assertEquals(2, rows(list));
		assertEquals("Control en Rubí", rowTitle(list, 0));

		// custom text: only the posts that hold it, and still only the ticked types
		prefs.edit().putString("filtroPersonalizado", "rubí").commit();
		list = open(Feeds.of("Radar a Rubí", "Accidente en Sabadell", "Control en Rubí", "Caravana en la AP-7")).get();
		// Radar is still unticked from above, so the radar post in Rubí is dropped even though it
		// holds the text, and only the control in Rubí passes.
		assertEquals(1, rows(list));
		assertEquals("Control en Rubí", rowTitle(list, 0));

		// a lone post that fails the type rules reads as a private group
		prefs.edit().putString("filtroPersonalizado", "").commit();
		list = open(Feeds.of("Información del grupo")).get();
		// The group-private message replaces the only post.
		assertEquals(context.getString(R.string.grupoPrivado), rowTitle(list, 0));
	}
}
