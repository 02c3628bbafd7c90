package anti.radar.valles.rssreader.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import anti.radar.valles.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a row's thumbnail: the icon of the item's type, else the item's image (downloaded off the
 * UI thread and kept in a cache shared by every list), else the app's logo.
 */
public class ImageLoader {

	private static Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// The URL each view waits for, so a late download never lands in a view reused for another row.
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String tipo, final String url, final ImageView imageView) {
		imageViews.remove(imageView);
		if ("radar".equals(tipo)) {
			imageView.setImageResource(R.drawable.radar);
		} else if ("control".equals(tipo)) {
			imageView.setImageResource(R.drawable.poli);
		} else if ("accidente".equals(tipo)) {
			imageView.setImageResource(R.drawable.accidente);
		} else if ("caravana".equals(tipo)) {
			imageView.setImageResource(R.drawable.caravana);
		} else if ("helicoptero".equals(tipo)) {
			imageView.setImageResource(R.drawable.heli);
		} else if (url == null || url.equals("")) {
			imageView.setImageResource(R.drawable.ic_launcher);
		} else if (cache.get(url) != null) {
			imageView.setImageBitmap(cache.get(url));
		} else {
			imageView.setImageResource(R.drawable.ic_launcher);
			imageViews.put(imageView, url);
			executorService.submit(new Runnable() {
				public void run() {
					final Bitmap bitmap = getBitmap(url);
					if (bitmap == null) {
						return;
					}
					cache.put(url, bitmap);
					handler.post(new Runnable() {
						public void run() {
							if (url.equals(imageViews.get(imageView))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}
	}

	private Bitmap getBitmap(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void clearCache() {
		cache.clear();
	}
}
