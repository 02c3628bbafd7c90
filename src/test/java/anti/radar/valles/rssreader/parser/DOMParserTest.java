/*
 * Checks DOMParser.parseXml against XML that GroupPages serves under a local path, and checks how
 * RSSItem derives a post type from keywords in its title. The parser is expected to keep at most
 * ten articles, unescape titles and descriptions, take the image from the description's img tag
 * and rewrite dates it can parse. It must also handle compact XML without whitespace and empty
 * elements.
 */
package anti.radar.valles.rssreader.parser;

import android.content.Context;

import anti.radar.valles.GroupPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DOMParserTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static String article(String title, String date) {
		// The description is entity-escaped HTML, so the parser must decode it once to get plain
		// tags back. The title is inserted as given.
		return "<article>\n <title>" + title + "</title>\n <description>&lt;p&gt;Aviso&lt;/p&gt;&lt;img src=\"http://127.0.0.1/foto.jpg\"&gt;</description>\n"
				+ " <link>http://127.0.0.1/aviso</link>\n <pubDate>" + date + "</pubDate>\n</article>\n";
	}

	@Test
	public void readsAtMostTenArticlesWithTheirFieldsAndDates() throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss>\n");
		// The title carries an escaped HTML entity inside an XML entity, so "Rubí" only appears
		// after both layers are decoded.
		xml.append(article("Control en Rub&amp;iacute;", "2026-12-16T10:30:00+0000"));
		xml.append(article("Radar en la C-58", "Wed, 16 Dec 2026 23:05:00 +0100"));
		xml.append(article("Caravana en la AP-7", "ayer"));
		// Nine more articles bring the document to twelve, two over the limit.
		for (int i = 3; i < 12; i++) {
			xml.append(article("Aviso " + i, "ayer"));
		}
		// The bytes are registered under the path the parser then requests from the local server.
		GroupPages.documents.put("/rss.xml", xml.append("</rss>").toString().getBytes(StandardCharsets.UTF_8));

		RSSFeed feed = new DOMParser().parseXml(context, GroupPages.url() + "rss.xml");

		// Only the first ten of the twelve articles are kept.
		assertEquals(10, feed.getItemCount());
		RSSItem first = feed.getItem(0);
		assertEquals("Control en Rubí", first.getTitle());
		assertEquals("control", first.getTipo());
		assertEquals("<p>Aviso</p><img src=\"http://127.0.0.1/foto.jpg\">", first.getDescription());
		assertEquals("http://127.0.0.1/foto.jpg", first.getImage());
		assertEquals("http://127.0.0.1/aviso", first.getLink());
		// Both date formats are shown one hour ahead of UTC. So 10:30 at +0000 becomes 11:30, and
		// 23:05 at +0100 (22:05 UTC) rolls over to 00:05 on the next day.
		assertEquals("11:30 Miércoles, 16 Diciembre", first.getDate());
		assertEquals("00:05 Jueves, 17 Diciembre", feed.getItem(1).getDate());
		// A date that cannot be parsed is kept unchanged.
		assertEquals("ayer", feed.getItem(2).getDate());

		// no text between the elements, and an empty one: every field is still read, and the next article too
		GroupPages.documents.put("/compacto.xml", ("<rss><article><title>Radar en la C-58</title><description/><link>http://127.0.0.1/aviso</link>"
				+ "<pubDate>ayer</pubDate></article>" + article("Control en Rubí", "hoy") + "</rss>").getBytes(StandardCharsets.UTF_8));
		// This document has no text nodes between elements and a self-closed description, yet both
		// articles and all the remaining fields must still be read.
		feed = new DOMParser().parseXml(context, GroupPages.url() + "compacto.xml");
		assertEquals(2, feed.getItemCount());
		assertEquals("Radar en la C-58", feed.getItem(0).getTitle());
		assertEquals("http://127.0.0.1/aviso", feed.getItem(0).getLink());
		assertEquals("ayer", feed.getItem(0).getDate());
		assertEquals("hoy", feed.getItem(1).getDate());
	}

	@Test
	public void aTitleKeywordGivesThePostsType() {
		// Matching ignores case and accepts other spellings. "Kontrola" maps to control,
		// "Helicòpter" to helicoptero and "Retenciones" to caravana.
		String[][] cases = { { "RADAR en la C-58", "radar" }, { "Kontrola Donostian", "control" }, { "Accidente en la B-30", "accidente" },
				{ "Retenciones en la AP-7", "caravana" }, { "Helicòpter sobre Sabadell", "helicoptero" } };
		for (String[] c : cases) {
			RSSItem item = new RSSItem();
			item.setTitle(c[0]);
			assertEquals(c[0], c[1], item.getTipo());
		}
		// Titles that open with a greeting, "Información:" or "ALERTA" get no type, even though a
		// keyword follows later.
		for (String greeting : new String[] { "Bon dia, cap radar", "Información: control a Rubí", "ALERTA radar" }) {
			RSSItem item = new RSSItem();
			item.setTitle(greeting);
			assertNull(greeting, item.getTipo());
		}
	}
}
