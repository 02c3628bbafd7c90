/*
 * Builds RSSFeed fixtures and the extras bundle that SplashActivity would hand to the list
 * screens. Post i gets a description wrapping its title, a time-like date ending in i and a link
 * ending in i. The extras pair the three resource arrays by index into name-to-id and
 * name-to-email maps.
 */
package anti.radar.valles.rssreader.parser;

import android.content.Context;
import android.os.Bundle;

import anti.radar.valles.R;

import java.util.HashMap;

/** Test helper: feeds of posts with the given titles (null: untitled), and the extras SplashActivity hands on. */
public class Feeds {
	public static RSSFeed of(String... titles) {
		RSSFeed feed = new RSSFeed();
		for (int i = 0; i < titles.length; i++) {
			RSSItem item = new RSSItem();
			// A null title leaves the title unset. The description still reads "<p>null</p>"
			// because of string concatenation.
			if (titles[i] != null) {
				item.setTitle(titles[i]);
			}
			item.setDescription("<p>" + titles[i] + "</p>");
			// This only looks like a time while i stays below 10; for i = 10 it gives "10:010".
			item.setDate("10:0" + i);
			item.setLink("http://127.0.0.1/story" + i);
			feed.addItem(item);
		}
		return feed;
	}

	public static RSSFeed withImage(RSSFeed feed, int position, String url) {
		// The position must already exist in the feed, and the same feed object is returned for
		// chaining.
		feed.getItem(position).setImage(url);
		return feed;
	}

	public static Bundle extras(Context context, RSSFeed feed) {
		String[] names = context.getResources().getStringArray(R.array.listaNombreFeeds);
		String[] ids = context.getResources().getStringArray(R.array.listaIdFeeds);
		String[] emails = context.getResources().getStringArray(R.array.listaEmails);
		HashMap<String, String> nameId = new HashMap<>(), nameEmail = new HashMap<>();
		// The names array sets the loop length, so the ids and emails arrays must be at least as
		// long. A repeated name keeps the values from its last index.
		for (int i = 0; i < names.length; i++) {
			nameId.put(names[i], ids[i]);
			nameEmail.put(names[i], emails[i]);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("feed", feed);
		bundle.putSerializable("mapFeedNombreId", nameId);
		bundle.putSerializable("mapFeedNombreEmail", nameEmail);
		return bundle;
	}
}
