package anti.radar.valles.rssreader.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of one feed, in order. Serializable so it travels in intents and is cached on disk.
 */
public class RSSFeed implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<RSSItem> _itemlist = new ArrayList<RSSItem>();

	public void addItem(RSSItem item) {
		_itemlist.add(item);
	}

	public RSSItem getItem(int location) {
		return _itemlist.get(location);
	}

	public int getItemCount() {
		return _itemlist.size();
	}
}
