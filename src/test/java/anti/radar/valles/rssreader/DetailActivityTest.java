/*
 * Covers the detail pager and the in-app browser. A three-post feed opens at position 1. The page
 * for a post is found by its title among the pager's children, its description and the share
 * intent are read back, and tapping its title must start WebViewItem. WebViewItem must load the
 * post's link and show page-load progress, hiding the bar when loading completes.
 */
package anti.radar.valles.rssreader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ActivityChooserModel;
import android.widget.ProgressBar;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import anti.radar.valles.R;
import anti.radar.valles.rssreader.parser.Feeds;
import anti.radar.valles.rssreader.parser.RSSFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetailActivityTest.ShadowPackageMonitor.class)
public class DetailActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void opensAtTheTappedPostSharesItAndItsTitleOpensTheLink() {
		// The share text is expected to end with this group id.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("idFeed", "antiradarsabadell").commit();
		RSSFeed feed = Feeds.of("Radar en la C-58", "Control en Rubí", "Accidente en la B-30");
		Intent intent = new Intent(context, DetailActivity.class).putExtra("feed", feed).putExtra("pos", 1);
		// setup runs the activity through create, start and resume, so the pager already holds its
		// pages.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();

		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// Pages are looked up by title rather than by child index, because the pager holds more
		// than the current page as children.
		View page = page(pager, "Control en Rubí");
		// The feed helper gives each post its title wrapped in a paragraph as its description, and
		// the page renders that text as it is.
		assertEquals("<p>Control en Rubí</p>", shadowOf((WebView) page.findViewById(R.id.desc)).getLastLoadDataWithBaseURL().data);
		assertEquals("<p>Control en Rubí</p>", sharedText(detail));

		TextView title = (TextView) page.findViewById(R.id.title);
		title.performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewItem.class.getName(), web.getComponent().getClassName());
		// The browser receives the whole feed plus the position, not the single item.
		assertEquals(1, web.getIntExtra("pos", -1));
		assertEquals("Control en Rubí", ((RSSFeed) web.getSerializableExtra("feed")).getItem(1).getTitle());

		pager.setCurrentItem(2);
		// The page change is handled on the main looper, so the looper is idled before the new
		// page and the share text are checked.
		shadowOf(getMainLooper()).idle();
		assertNotNull(page(pager, "Accidente en la B-30"));
		assertEquals("<p>Accidente en la B-30</p>", sharedText(detail));

		shadowOf(detail).clickMenuItem(android.R.id.home);
		// The home button finishes the activity.
		assertTrue(detail.isFinishing());
	}

	private String sharedText(DetailActivity detail) {
		// ShareActionProvider keeps its intent in the chooser model of the default share history
		// file, so the current share text is read from there.
		Intent share = ActivityChooserModel.get(detail, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// The text is framed by the share title and a closing line naming the group id. Both ends
		// are checked, and only what lies between them is returned.
		String start = context.getString(R.string.share_title) + "\n", end = "\n" + context.getString(R.string.share_end) + "antiradarsabadell";
		assertTrue(text, text.startsWith(start) && text.endsWith(end));
		return text.substring(start.length(), text.length() - end.length());
	}

	/**
	 * Returns null when no child shows that title.
	 */
	static View page(ViewPager pager, String title) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((TextView) pager.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(title)) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void webViewItemLoadsThePostsLinkWithAProgressBar() {
		Intent intent = new Intent(context, WebViewItem.class).putExtra("feed", Feeds.of("Radar en la C-58", "Control en Rubí")).putExtra("pos", 1);
		WebViewItem item = Robolectric.buildActivity(WebViewItem.class, intent).setup().get();

		WebView web = (WebView) item.findViewById(R.id.webview);
		// This is position 1's link as the feed helper builds it.
		assertEquals("http://127.0.0.1/story1", shadowOf(web).getLastLoadedUrl());
		ProgressBar bar = (ProgressBar) item.findViewById(R.id.progressbar);
		// The chrome client drives the bar: below 100 the bar stays visible with that progress,
		// and at 100 it is gone.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	/** The host lacks IPackageManager.registerPackageMonitorCallback, which ShareActionProvider reaches: make it a no-op. */
	@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
	public static class ShadowPackageMonitor {
		@Implementation
		protected void register(Context context, UserHandle user, Handler handler) {
		}
	}
}
