/*
 * Builds an RSSFeed from two kinds of source. parseXml downloads an XML document, reads title,
 * description, link and pubDate from up to ten article elements, and reformats dates through
 * formatDate and the DateParserAntiRadar helpers. parseXmlNoColabora fetches three numbered HTML
 * pages, picks elements by fixed ids and turns each into an RSSItem through parseElementToRssItem.
 * Both methods add to and return the single _feed held by the parser, so a reused parser hands
 * back the same feed object. Checked failures are printed rather than thrown, and the feed is
 * returned with whatever it already held.
 */
package anti.radar.valles.rssreader.parser;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DOMParser {
	
	public Context _context;
	private RSSFeed _feed = new RSSFeed();
	
	/**
	 * Parses timestamps with a T between date and time; it has no zone field, so formatDate strips
	 * known offsets first and the time is read in the device's default zone.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
	/**
	 * Fallback for RFC 822 style values (weekday, day, month name, year, time); Locale.ENGLISH
	 * keeps the weekday and month names parseable whatever the device language is.
	 */
	private SimpleDateFormat formatter2 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.ENGLISH);
	
	/**
	 * Prefix that turns the relative href values of scraped pages into absolute item links.
	 */
	private String facebookUrl = "https://m.facebook.com";
	/**
	 * Despite its name, xml is the address of the feed, and the document is downloaded from it and
	 * parsed with DOM. If the string is not a valid URL, url stays null, openStream then fails
	 * inside the outer catch, and the feed comes back without new items. An exception part-way
	 * through stops the loop, but items added before it stay in _feed.
	 */
	public RSSFeed parseXml(Context context,String xml) {
		URL url = null;
		try {
			url = new URL(xml);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		try {
			
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = db.parse(new InputSource(url.openStream()));
			// normalize merges adjacent text nodes, so each field's text can be read from a single
			// first child below.
			doc.getDocumentElement().normalize();

			// Only elements named article count as entries; a document without any yields no
			// items.
			NodeList nl = doc.getElementsByTagName("article");
			/**
			 * Mostramos como maximo 10 items del feed
			 */
			int n;
			if (nl.getLength()>10){
				n = 10;
			}
			else{
				n = nl.getLength();
			}
			for (int i = 0; i < n; i++) {
				Node currentNode = nl.item(i);
				// A new item is added for every article even when none of its children match, so
				// such an article still adds an item whose fields are all null.
				RSSItem _item = new RSSItem();
				NodeList nchild = currentNode.getChildNodes();
				
				int clength = nchild.getLength(); // see how many child nodes
				for (int j = 0; j < clength; j++) {
					Node thisNode = nchild.item(j);
					String nodeName = thisNode.getNodeName();
					// text between the elements and empty elements have no first child
					Node firstChild = thisNode.getFirstChild();
					String theString = firstChild == null ? null : firstChild.getNodeValue();

					// For a child whose first child is itself an element, getNodeValue returns
					// null and the field is skipped.
					if (theString != null) {
						if ("title".equals(nodeName)) {
							_item.setTitle(StringEscapeUtils.unescapeHtml4(theString));
						} else if ("description".equals(nodeName)) {
							// The description is stored unescaped, but the image search parses the
							// raw string; attr on the selection gives the src of the first img
							// that has one, or an empty string when there is none.
							_item.setDescription(StringEscapeUtils.unescapeHtml4(theString));
							// Get the image from the description HTML
							org.jsoup.nodes.Document docHtml = Jsoup.parse(theString);

							Elements imgEle = docHtml.select("img");
							_item.setImage(imgEle.attr("src"));
							
						} else if ("link".equals(nodeName)) {
							_item.setLink(theString);
						}
						else if ("pubDate".equals(nodeName)) {
							// The stored date is the localised display text from formatDate, not
							// the raw pubDate.
							_item.setDate(formatDate(context,theString));
						} 
					}
				}
				_feed.addItem(_item); // save items
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return _feed;
	}	


	/**
	 * Fetches url followed by the page numbers 0, 1 and 2, so url must end where a page index can
	 * be appended. In each page it looks up the ids u_0_6 to u_0_9 and u_0_a, giving at most
	 * fifteen candidate elements. Elements are converted only after all three pages have loaded,
	 * so a failed request returns the feed without any of them.
	 */
	public RSSFeed parseXmlNoColabora(Context context, String url) {
		try{
			List<Element> linkElements = new ArrayList<Element>();
			HttpClient client = new DefaultHttpClient();
			// One request object is reused; setURI retargets it before each execute.
			HttpGet request = new HttpGet();
			String baseLinkPattern="u_0_";
			for (int i=0; i<3; i++) {
				request.setURI(new URI(url+i));
				HttpResponse response = client.execute(request);
				String content = convertStreamToString(response.getEntity().getContent());
				Source source = new Source(content);
				for (int j=6; j<11; j++) {
					String id = baseLinkPattern;
					// A j of 10 is written as the letter a, so the suffixes run 6, 7, 8, 9, a.
					id=id+(j!=10? j:"a");

					// Ids not present in the page give null; those nulls go into the list and are
					// skipped in the loop below.
					linkElements.add(source.getElementById(id));
				}
			}		
			

			for (Element linkElement : linkElements) {
				if (linkElement!=null) {
					RSSItem item=parseElementToRssItem(linkElement);
					// Posts whose text span was not found have no title and are dropped.
					if(item.getTitle() != null){
						_feed.addItem(item);	
					}
				}
			}			
			return _feed;
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return _feed;
	}

	/**
	 * Reads one scraped post. The date is the raw text of the first abbr element and is not passed
	 * through formatDate. Text comes from the first span inside class ea, or inside class eb when
	 * ea is absent; in that eb case the image is looked for in class ed instead of ec.
	 */
	private RSSItem parseElementToRssItem(Element element) {
		String firstClassTextContainer = "ea";
		String secondClassTextContainer = "eb";
		String imgClassContainer = "ec";
		String imgClassContainer2 = "ed";
		
		RSSItem item=new RSSItem();
		Element dateElement = element.getFirstElement("abbr");
		if (dateElement!=null) {
			item.setDate(dateElement.getContent().toString());
		}
		// Get first class with text content
		Element textContainerElement = element.getFirstElementByClass(firstClassTextContainer);
		if (textContainerElement==null) {
			textContainerElement = element.getFirstElementByClass(secondClassTextContainer);
			imgClassContainer = imgClassContainer2;
		}
		
		if (textContainerElement!=null) {
			Element spanElement = textContainerElement.getFirstElement("span");
			if (spanElement !=null) {
				if (spanElement.getContent()!=null) {
					String text = StringEscapeUtils.unescapeHtml4(spanElement.getContent().toString());
					Source textSource = new Source(text);
					// The title is the plain text extracted from the unescaped span HTML, while
					// the description keeps the HTML itself.
					item.setTitle(textSource.getTextExtractor().toString());
					item.setDescription(text);
				}
			}
		}
		
		// Get img class container
		Element imgContainerElement = element.getFirstElementByClass(imgClassContainer);
		if (imgContainerElement!=null) {
			Element img = imgContainerElement.getFirstElement("img");
			Element link = imgContainerElement.getFirstElement("a"); 
			
			// Link and image are set only when the container holds both an img and an a; otherwise
			// the item keeps a null link and image.
			if (img!=null && link!=null){
				// The src is stored as found in image, but unescaped before it is placed into the
				// description HTML.
				String urlImagen = img.getAttributeValue("src");
				String urlLink = link.getAttributeValue("href");
				
				// Set link (absolute)
				item.setLink(facebookUrl + urlLink);
				// Set image source
				item.setImage(urlImagen);
				// Set to item description too
				item.setDescription(item.getDescription()+ "<br/><br/><div align=\"center\"><a href=\""+item.getLink()+"\"><img class=\"img\" src=\""+StringEscapeUtils.unescapeHtml4(urlImagen)+"\" alt=\"\" /></a></div>");
				
			}
		}
		
		return item;
			
	}
	
	/**
	 * Turns a date string into hours:minutes, a localised weekday, a two-digit day of month and a
	 * localised month name, without the year. Only the offsets +0000 and +0100 are stripped; the
	 * first pattern is tried and its failure sends control to the second. If both fail, the
	 * stripped string is returned unchanged.
	 */
	private String formatDate(Context context, String initial_date) {
		String formatedDate = initial_date.replace("+0000", "");
		formatedDate = formatedDate.replace("+0100", "");
		Date date;
		String strDate=formatedDate;
		try {
			try{
				date = formatter.parse(formatedDate);
			}catch (Exception e) {
				date = formatter2.parse(formatedDate);
			}

			// Sumar una hora a la fecha del feed y formatear
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// horas
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			StringBuilder datetime = new StringBuilder();
			datetime.append(DateParserAntiRadar.devuelveHoraMinutoDia(calendar.get(Calendar.HOUR_OF_DAY)));
			datetime.append(":");
			datetime.append(DateParserAntiRadar.devuelveHoraMinutoDia(calendar.get(Calendar.MINUTE)));
			datetime.append(" ");
			// DAY_OF_WEEK runs 1 to 7 and MONTH 0 to 11, the ranges the DateParserAntiRadar
			// lookups expect.
			datetime.append(DateParserAntiRadar.devuelveNombreDia(context, calendar.get(Calendar.DAY_OF_WEEK)));
			datetime.append(", ");
			datetime.append(DateParserAntiRadar.devuelveHoraMinutoDia(calendar.get(Calendar.DAY_OF_MONTH)));
			datetime.append(" ");
			datetime.append(DateParserAntiRadar.devuelveNombreMes(context, calendar.get(Calendar.MONTH)));

			strDate=datetime.toString();
		} catch (ParseException e) {
			// The message is empty; strDate still holds the stripped input, which is what gets
			// returned.
			Log.d("ParseExceptionRSSITEM", "");
			
		}
		return strDate;
	
	}
	/**
	 * Reads the whole stream as UTF-8 text in 1024-character chunks; a null stream gives an empty
	 * string. The finally block closes the input stream even when a read throws, and that
	 * IOException still reaches the caller.
	 */
	private static String convertStreamToString(InputStream inputStream) throws IOException {
		String resultString;
		if (inputStream != null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"), 1024);
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				inputStream.close();
			}
			resultString = writer.toString();
		} else {
			resultString = "";
		}
		return resultString;
	}
	



}
