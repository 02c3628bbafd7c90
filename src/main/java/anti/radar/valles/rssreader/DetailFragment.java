/*
 * Builds one detail page from its "feed" and "pos" arguments. It shows the item's title, renders
 * the item's description as HTML in a WebView, and a tap on the title starts WebViewItem with the
 * same feed and position so that screen looks up the item itself.
 */
package anti.radar.valles.rssreader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import anti.radar.valles.R;
import anti.radar.valles.rssreader.parser.RSSFeed;

/**
 * One page of the detail pager: the title and the HTML description of item "pos" of "feed".
 * Tapping the title opens the item's link in WebViewItem.
 */
public class DetailFragment extends Fragment {

	private RSSFeed fFeed;
	private int fPos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both arguments are read before anything is inflated, and the fields keep them for the
		// click listener, which runs later.
		fFeed = (RSSFeed) getArguments().getSerializable("feed");
		fPos = getArguments().getInt("pos");

		View view = inflater.inflate(R.layout.detail_fragment, container, false);
		TextView title = (TextView) view.findViewById(R.id.title);
		WebView desc = (WebView) view.findViewById(R.id.desc);

		title.setText(fFeed.getItem(fPos).getTitle());
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("feed", fFeed);
				Intent intent = new Intent(getActivity(), WebViewItem.class);
				intent.putExtras(bundle);
				intent.putExtra("pos", fPos);
				startActivity(intent);
			}
		});
		// The description is passed as HTML text encoded as UTF-8, with no base URL and no history
		// URL.
		desc.loadDataWithBaseURL(null, fFeed.getItem(fPos).getDescription(), "text/html", "UTF-8", null);
		return view;
	}
}
