package anti.radar.valles.rssreader.retro;

import anti.radar.valles.rssreader.DetailFragment;

/**
 * The retro pager's page: the same post as DetailFragment, from the same "feed" and "pos"
 * arguments.
 */
public class DetailFragmentRetro extends DetailFragment {
}
