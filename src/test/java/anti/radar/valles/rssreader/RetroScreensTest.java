/*
 * Drives the retro list and detail screens through one shared controller. The list starts with a
 * three-post feed from Feeds.extras, filtered by the accident preference, and clicking a row opens
 * the detail pager at that post. The detail's title-bar buttons share the current post, read back
 * through sharedLink, and close the screen. The list is then restarted to refilter it after the
 * preference changes, and the offline send and the category spinner are checked on the same
 * instance.
 */
package anti.radar.valles.rssreader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import anti.radar.valles.R;
import anti.radar.valles.rssreader.parser.Feeds;
import anti.radar.valles.rssreader.retro.DetailActivityRetro;
import anti.radar.valles.rssreader.retro.ListActivityRetro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RetroScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void retroListOpensTheRetroDetailWhichSharesThePost() {
		// The preferences are committed before the list is built, so the first filtering already
		// sees a chosen feed and accidents switched off.
		prefs.edit().putBoolean("feedSeleccionado", true).putString("nombreFeed", "Anti Radar Sabadell").putBoolean("cbAccidente", false).commit();
		Intent intent = new Intent(context, ListActivityRetro.class).putExtras(Feeds.extras(context, Feeds.of("Radar en la C-58", "Control en Rubí", "Accidente en Rubí")));
		ActivityController<ListActivityRetro> controller = Robolectric.buildActivity(ListActivityRetro.class, intent).setup();
		ListActivityRetro list = controller.get();

		// Three posts give two rows because the accident post is hidden. Once cbAccidente is true,
		// that post shows up at row 2 below.
		assertEquals(2, ListActivityTest.rows(list));
		list.findViewById(R.id.btnSend).performClick();
		// While the network is up, btnSend opens FormActivity. The same click is repeated offline
		// further down.
		assertEquals(FormActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Row position 1 is "Control en Rubí", so the detail must open with the pager on item 1.
		shadowOf(((ListView) list.findViewById(R.id.listView))).performItemClick(1);
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailActivityRetro.class.getName(), detailIntent.getComponent().getClassName());

		DetailActivityRetro detail = Robolectric.buildActivity(DetailActivityRetro.class, detailIntent).setup().get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertNotNull(DetailActivityTest.page(pager, "Control en Rubí"));
		// Two failed-ad callbacks must leave exactly two children in the publi container.
		detail.onFailedToReceiveAd(null, null);
		detail.onFailedToReceiveAd(null, null);
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.publi)).getChildCount());
		// Feeds.of gives post i a link ending in "story" plus i, so the post at index 1 shares the
		// link ending in story1.
		assertEquals("http://127.0.0.1/story1", sharedLink(detail, "Control en Rubí"));
		pager.setCurrentItem(0);
		// Idling the main looper lets the page change settle before the share button is pressed
		// again.
		shadowOf(getMainLooper()).idle();
		assertEquals("http://127.0.0.1/story0", sharedLink(detail, "Radar en la C-58"));
		((ViewGroup) detail.findViewById(R.id.contenedorBarra)).getChildAt(0).performClick();
		// The first child of the title bar closes the detail screen.
		assertTrue(detail.isFinishing());

		// the list grows past the rows it was opened with, then is refiltered again
		prefs.edit().putBoolean("cbAccidente", true).commit();
		// A full pause-to-resume cycle makes the list read cbAccidente again, so the accident post
		// now fills row 2.
		controller.pause().stop().restart().resume();
		assertEquals("Accidente en Rubí", ListActivityTest.rowTitle(list, 2));
		// A second cycle keeps the same order, so row 0 is still the radar post.
		controller.pause().stop().restart().resume();
		assertEquals("Radar en la C-58", ListActivityTest.rowTitle(list, 0));

		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		list.findViewById(R.id.btnSend).performClick();
		// With no active network, the send button shows the noInternet toast instead of opening
		// the form.
		assertEquals(context.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
		// Pending main-thread work is run before the spinner selection so it cannot interfere with
		// the selection.
		shadowOf(getMainLooper()).idle();
		((Spinner) list.findViewById(R.id.spCategoria)).setSelection(1);
		// Idling runs the selection listener. That listener stores the feed name and starts
		// SplashActivity.
		shadowOf(getMainLooper()).idle();
		assertEquals("Anti Radar Rubí", prefs.getString("nombreFeed", ""));
		assertEquals(SplashActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/** Presses the title bar's share button; checks the subject names the post and returns the shared link. */
	private static String sharedLink(DetailActivityRetro detail, String title) {
		((ViewGroup) detail.findViewById(R.id.contenedorBarra)).getChildAt(1).performClick();
		// The started activity is a chooser, and the actual send intent with subject and text is
		// carried inside it under EXTRA_INTENT.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains(title));
		return share.getStringExtra(Intent.EXTRA_TEXT);
	}
}
