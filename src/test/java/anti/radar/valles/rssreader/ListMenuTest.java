/*
 * Tests the list screen's menu: choosing a group in the action-bar spinner, switching the
 * language, and opening the alert form. A group choice writes the name and id to the preferences,
 * flags a restart and goes back through SplashActivity, which then fetches the new group's first
 * page from GroupPages. The language is kept as the first line of a private "idioma" file that the
 * menu toggles between castellano and catalan. The report entry stores the group's mail address
 * before starting FormActivity, and refuses with a toast when there is no network or no chosen
 * group.
 */
package anti.radar.valles.rssreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import anti.radar.valles.GroupPages;
import anti.radar.valles.R;
import anti.radar.valles.rssreader.parser.Feeds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListMenuTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Before
	public void groupChosen() {
		ListActivityTest.chooseGroup(prefs);
	}

	@Test
	public void pickingAGroupStoresItAndRestartsThroughSplash() throws Exception {
		ListActivity list = ListActivityTest.open(Feeds.of("Radar en la C-58")).get();
		Menu menu = shadowOf(list).getOptionsMenu();
		Spinner spinner = (Spinner) menu.findItem(R.id.feed_spinner).getActionView();
		// The spinner starts at the group saved in the preferences.
		assertEquals("Anti Radar Sabadell", spinner.getSelectedItem());
		// Main-looper work queued while the menu was built runs before the test changes the
		// selection.
		shadowOf(getMainLooper()).idle();

		// Going by the assertions that follow, entry 3 is the Terrassa group.
		spinner.setSelection(3);
		shadowOf(getMainLooper()).idle();
		assertEquals("Anti Radar Terrassa", prefs.getString("nombreFeed", ""));
		assertEquals("antiradarterrassa", prefs.getString("idFeed", ""));
		// Besides saving the group, the pick flags a restart, starts the splash screen and
		// finishes the list.
		assertTrue(prefs.getBoolean("reinicioApp", false));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(list.isFinishing());

		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, next);
		// The splash screen fetches from the local server; the assertion below shows the request
		// this produces for the new group: page 0.
		splash.get().UrlFacebook = GroupPages.url("Radar en la C-16") + "#?page=";
		splash.setup();
		// The splash fetch runs in the background, so the looper is idled until the splash screen
		// finishes.
		GroupPages.idleUntil(() -> splash.get().isFinishing());
		assertEquals("/antiradarterrassa?page=0", GroupPages.requests.get(0));
	}

	@Test
	public void languageSwitchesToCatalanAndBack() throws Exception {
		writeLanguage("castellano");
		// A null first title makes row 0 read as a new alert, which is the text that changes with
		// the language.
		ListActivity list = ListActivityTest.open(Feeds.of(null, "Radar en la C-58")).get();
		assertEquals("Nuevo aviso en Anti Radar Sabadell", ListActivityTest.rowTitle(list, 0));

		// The menu item writes the other language to the file and restarts through the splash
		// screen, so a fresh list is opened to see the new strings.
		shadowOf(list).clickMenuItem(R.id.btIdioma);
		assertEquals("catalan", readLanguage());
		assertEquals(SplashActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list = ListActivityTest.open(Feeds.of(null, "Radar en la C-58")).get();
		assertEquals("Nou avís a Anti Radar Sabadell", ListActivityTest.rowTitle(list, 0));

		shadowOf(list).clickMenuItem(R.id.btIdioma);
		assertEquals("castellano", readLanguage());
		list = ListActivityTest.open(Feeds.of(null, "Radar en la C-58")).get();
		assertEquals("Nuevo aviso en Anti Radar Sabadell", ListActivityTest.rowTitle(list, 0));
	}

	private void writeLanguage(String language) throws Exception {
		try (FileOutputStream out = context.openFileOutput("idioma", Context.MODE_PRIVATE)) {
			// Uses the same layout the app reads back: the language name on the first line.
			out.write((language + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	private String readLanguage() throws Exception {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput("idioma")))) {
			return in.readLine();
		}
	}

	@Test
	public void reportFormComposesTheMailToTheGroup() {
		ListActivity list = ListActivityTest.open(Feeds.of("Radar en la C-58")).get();
		shadowOf(list).clickMenuItem(R.id.about_option);
		// The menu item saves the form's recipient to the preferences; it is not passed in the
		// intent.
		assertEquals("avisos.sabadell@example.org", prefs.getString("email", ""));
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(FormActivity.class.getName(), intent.getComponent().getClassName());

		FormActivity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.EditTextVia)).setText("C-58");
		((EditText) form.findViewById(R.id.EditTextZona)).setText("Sabadell");
		((Spinner) form.findViewById(R.id.SpinnerFeedbackType)).setSelection(1);
		((EditText) form.findViewById(R.id.EditTextFeedbackBody)).setText("Control en la salida 12");
		((CheckBox) form.findViewById(R.id.CheckBoxResponse)).setChecked(true);
		// The picker is started for a result, and that result is fed back by hand with an image
		// URI to attach.
		form.findViewById(R.id.ButtonAttachImage).performClick();
		Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
		Uri image = Uri.parse("content://media/external/images/1");
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
		form.findViewById(R.id.ButtonSendFeedback).performClick();

		// The mail goes out inside a chooser, so the send intent is taken from the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "avisos.sabadell@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Spinner entry 1 reads Control. The subject and body follow the string formats with the
		// typed road and area, and the ticked box adds the reply wish.
		assertEquals("Aviso de Control en C-58", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Vía: C-58\nZona: Sabadell\nTipo: Control\n\nControl en la salida 12\n\nQuiero respuesta.", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(image, mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void reportNeedsAGroupAndNetwork() {
		// With the default network inactive, the form is refused with the no-internet toast.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		ListActivity list = ListActivityTest.open(Feeds.of("Radar en la C-58")).get();
		shadowOf(list).clickMenuItem(R.id.about_option);
		assertEquals(context.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());

		prefs.edit().putBoolean("feedSeleccionado", false).commit();
		shadowOf(list).clickMenuItem(R.id.about_option);
		// The network is still off here, yet the missing-group toast is the one shown, and neither
		// attempt starts an activity.
		assertEquals(context.getString(R.string.debesSeleccionarFeed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
