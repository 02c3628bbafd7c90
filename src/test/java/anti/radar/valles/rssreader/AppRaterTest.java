/*
 * Drives the rating prompt through its stored counters in the "apprater" preferences.
 * launchedBefore sets how many launches came before and how long ago the first one was, and each
 * opening of the list or direct call to app_launched counts one more launch. The dialog's buttons
 * are children of the first child of its content view: index 2 rates, 3 defers and 4 declines.
 */
package anti.radar.valles.rssreader;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import anti.radar.valles.R;
import anti.radar.valles.rssreader.parser.Feeds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences rater = context.getSharedPreferences("apprater", 0);

	private void launchedBefore(long launches, long daysAgo) {
		// The first-launch time is set back from now by whole days.
		rater.edit().putLong("launch_count", launches).putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
	}

	private static ViewGroup buttons(Dialog dialog) {
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void eighthLaunchAfterTwoDaysAsksToRateAndRateOpensTheMarket() {
		launchedBefore(7, 3);
		// Opening the list is the eighth launch, three days after the first, so the prompt shows
		// at once.
		ListActivityTest.open(Feeds.of("Radar en la C-58"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(5, buttons(dialog).getChildCount());
		// From here, starting an activity that nothing resolves fails, and that is how the missing
		// market app shows up as a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		buttons(dialog).getChildAt(2).performClick();
		assertEquals(context.getString(R.string.noMarket), ShadowToast.getTextOfLatestToast());
		// The rating is stored even though the market could not be opened, and the dialog closes.
		assertTrue(rater.getBoolean("valorada", false));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void promptRules() {
		ListActivity list = ListActivityTest.open(Feeds.of("Radar en la C-58")).get();
		// not before 8 launches, nor before 2 days
		launchedBefore(6, 3);
		// The first call is the seventh launch after three days, the second the eleventh after one
		// day; neither meets both limits.
		AppRater.app_launched(list);
		launchedBefore(10, 1);
		AppRater.app_launched(list);
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		// later: the count starts again
		launchedBefore(7, 3);
		AppRater.app_launched(list);
		buttons(ShadowDialog.getLatestDialog()).getChildAt(3).performClick();
		// Deferring resets the count to zero, so the very next launch counts one and no prompt
		// follows.
		assertEquals(0, rater.getLong("launch_count", -1));
		AppRater.app_launched(list);
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// no thanks: silent for 40 launches, then it asks again
		launchedBefore(7, 3);
		AppRater.app_launched(list);
		buttons(ShadowDialog.getLatestDialog()).getChildAt(4).performClick();
		// After declining, 41 more launches still leave two prompts shown; the launch after them
		// brings the third.
		for (int i = 0; i < 41; i++) {
			AppRater.app_launched(list);
		}
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		AppRater.app_launched(list);
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}
}
