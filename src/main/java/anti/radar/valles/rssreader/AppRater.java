/*
 * Decides at each launch, from counters kept in the "apprater" preferences file, whether to ask
 * the user to rate the app, and records the answer. app_launched updates the counters and calls
 * showRateDialog once enough launches and days have passed. It passes its own uncommitted editor,
 * which the dialog's buttons write through later. APP_TITLE is static and set only by the
 * constructor, so until an AppRater is built the dialog text shows "null" where the title goes.
 */
package anti.radar.valles.rssreader;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import anti.radar.valles.R;

public class AppRater {

	private final static int DAYS_UNTIL_PROMPT = 2;
	private final static int LAUNCHES_UNTIL_PROMPT = 8;
	private static String APP_TITLE;

	/**
	 * Only stores the app name for the dialog text; the instance itself is not used.
	 */
	public AppRater(Context mContext) {
		Resources res = mContext.getResources();
		APP_TITLE = res.getString(R.string.app_name);
	}

	public static void app_launched(final Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
		SharedPreferences.Editor editor = prefs.edit();

		// valoramos?
		if (prefs.getBoolean("dontshowagain", false)) {
			// dontshowagain with valorada false means the user chose "no thanks"; once rated, both
			// flags are true and nothing more is counted or shown.
			if (!prefs.getBoolean("valorada", false)) {
				Long launch_count_No = prefs.getLong("launch_count_No", 0);
				launch_count_No += 1;
				editor.putLong("launch_count_No", launch_count_No);

				// Counting starts from 0 at "no thanks", so the 41st launch turns prompting back
				// on. launch_count is left as it was, so the dialog can come back at the next
				// launch.
				if (launch_count_No > 40) {
					editor.putBoolean("dontshowagain", false);
				} // end if a 40 nos
				editor.commit();

			} // end if valorada nos
		} // end if no se vuelva a mostrar
		else {

			// veces lanzamos app
			Long launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);

			// fecha primera vez
			Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
			// A stored 0 means no first launch has been recorded yet, so this launch becomes the
			// start of the waiting period.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			}

			// hay que preguntar?
			if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
				// 2 days is 2*24*60*60*1000 = 172,800,000 ms, which still fits in an int before it
				// is added to the stored time.
				if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
					// The dialog only builds and shows itself here; the launch counter in the same
					// editor is committed just below.
					showRateDialog(mContext, editor);
				}

			}

			editor.commit();

		} // end if mostrar

	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(mContext.getResources().getString(R.string.valora) + " " + APP_TITLE);

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

//Añadimos el icono
		TextView imagenLogo = new TextView(mContext);
		// The empty TextView carries the launcher icon as a drawable below its text, so it shows
		// the icon alone.
		imagenLogo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_launcher);
		ll.addView(imagenLogo);

		TextView tv = new TextView(mContext);
		tv.setText(mContext.getResources().getString(R.string.siTeGusta) + " " + APP_TITLE + ", " + mContext.getResources().getString(R.string.unMomento));
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		tv.setGravity(Gravity.CENTER);
		ll.addView(tv);
//Podrá valorar
		Button b1 = new Button(mContext);
		b1.setText(mContext.getResources().getString(R.string.valora) + " " + APP_TITLE);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flags are committed before the market is opened, so the app counts as rated
				// even if no store app answers.
				editor.putBoolean("dontshowagain", true);
				editor.putBoolean("valorada", true);
				editor.commit();
				try {

					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=anti.radar.valles")));

				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.noMarket), Toast.LENGTH_LONG).show();

				}

				dialog.dismiss();
			}
		});
		ll.addView(b1);

//Podrá valorar más tarde
		Button b2 = new Button(mContext);
		b2.setText(mContext.getResources().getString(R.string.masTarde));
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Resetting only the count means another 8 launches before the next prompt; the
				// first-launch date stays, so the two-day wait is already met.
				editor.putLong("launch_count", 0);
				editor.commit();
				dialog.dismiss();
			}
		});
		ll.addView(b2);

//No va a valorar
		Button b3 = new Button(mContext);
		b3.setText(mContext.getResources().getString(R.string.noGracias));
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.putBoolean("valorada", false);
					// Starts the 40-launch count that app_launched uses to bring the prompt back.
					editor.putLong("launch_count_No", 0);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();
	}

}
