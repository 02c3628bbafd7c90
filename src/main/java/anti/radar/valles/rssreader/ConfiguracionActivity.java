/*
 * Settings screen that ties seven check boxes and one filter text field to the default shared
 * preferences, saving every change at once. onCreate replaces the boxes' view ids with 1 to 7, and
 * onCheckedChanged maps that id back to a preference key. The notifications box also schedules or
 * cancels a repeating broadcast alarm. Listeners are attached before the saved states are
 * restored. So a restored state that differs from the layout's own state fires onCheckedChanged,
 * which writes the same value back and, for notifications, sets or cancels the alarm.
 */
package anti.radar.valles.rssreader;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import anti.radar.valles.R;
import anti.radar.valles.notification.NotificationService;

import java.util.Locale;

public class ConfiguracionActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	CheckBox cbRadar, cbControl, cbAccidente, cbCaravana, cbHelicoptero, cbNotificaciones, cbFiltroPersonalizado;
	EditText etFiltroPersonalizado;
	String filtroPersonalizado = "";
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracion);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		cbRadar = (CheckBox) findViewById(R.id.checkBoxRadar);
		// These ids are the numbers the switch in onCheckedChanged tests; an id changed here must
		// be changed there too.
		cbRadar.setId(1);
		cbControl = (CheckBox) findViewById(R.id.checkBoxControl);
		cbControl.setId(2);
		cbAccidente = (CheckBox) findViewById(R.id.checkBoxAccidente);
		cbAccidente.setId(3);
		cbCaravana = (CheckBox) findViewById(R.id.checkBoxCaravana);
		cbCaravana.setId(4);
		cbHelicoptero = (CheckBox) findViewById(R.id.checkBoxHelicoptero);
		cbHelicoptero.setId(5);
		cbNotificaciones = (CheckBox) findViewById(R.id.checkBoxNotificaciones);
		cbNotificaciones.setId(6);
		cbFiltroPersonalizado = (CheckBox) findViewById(R.id.checkBoxFiltroPersonalizado);
		cbFiltroPersonalizado.setId(7);
		etFiltroPersonalizado = (EditText) findViewById(R.id.editTextFiltroPersonalizado);
		etFiltroPersonalizado.setHint(getResources().getString(R.string.ejemploCriterio));
		// The saved text is loaded before the watcher is attached, so loading it does not write it
		// back.
		etFiltroPersonalizado.setText(prefs.getString("filtroPersonalizado", ""));

		cbRadar.setOnCheckedChangeListener(this);
		cbControl.setOnCheckedChangeListener(this);
		cbAccidente.setOnCheckedChangeListener(this);
		cbCaravana.setOnCheckedChangeListener(this);
		cbHelicoptero.setOnCheckedChangeListener(this);
		cbNotificaciones.setOnCheckedChangeListener(this);
		cbFiltroPersonalizado.setOnCheckedChangeListener(this);

		// The text field only takes focus while the custom filter box is saved as checked.
		etFiltroPersonalizado.setFocusable(prefs.getBoolean("cbFiltroPersonalizado", false));
		etFiltroPersonalizado.setFocusableInTouchMode(prefs.getBoolean("cbFiltroPersonalizado", false));

		etFiltroPersonalizado.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke commits the whole text, lower-cased with the default locale; the
				// field itself keeps the case typed.
				filtroPersonalizado = etFiltroPersonalizado.getText().toString().toLowerCase(Locale.getDefault());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("filtroPersonalizado", filtroPersonalizado);
				editor.commit();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Five categories and notifications default to on; the custom filter defaults to off.
		cbRadar.setChecked(prefs.getBoolean("cbRadar", true));
		cbControl.setChecked(prefs.getBoolean("cbControl", true));
		cbAccidente.setChecked(prefs.getBoolean("cbAccidente", true));
		cbCaravana.setChecked(prefs.getBoolean("cbCaravana", true));
		cbHelicoptero.setChecked(prefs.getBoolean("cbHelicoptero", true));
		cbNotificaciones.setChecked(prefs.getBoolean("cbNotificaciones", true));
		cbFiltroPersonalizado.setChecked(prefs.getBoolean("cbFiltroPersonalizado", false));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Each change gets a new editor, committed once after the switch.
		editor = prefs.edit();

		switch (buttonView.getId()) {
		case 1:
			editor.putBoolean("cbRadar", isChecked);
			break;
		case 2:
			editor.putBoolean("cbControl", isChecked);
			break;
		case 3:
			editor.putBoolean("cbAccidente", isChecked);
			break;
		case 4:
			editor.putBoolean("cbCaravana", isChecked);
			break;
		case 5:
			editor.putBoolean("cbHelicoptero", isChecked);
			break;
		case 6:
			editor.putBoolean("cbNotificaciones", isChecked);
			if (isChecked)
				estableceNotificaciones();
			else cancelaNotificaciones();
			break;
		case 7:
			// Unchecking clears the saved filter. Setting the field to empty also fires the text
			// watcher, which commits the empty string a second time.
			if (!isChecked) {
				filtroPersonalizado = "";
				editor.putString("filtroPersonalizado", filtroPersonalizado);
				etFiltroPersonalizado.setText("");
			}

			// Checking the box makes the field editable; unchecking locks it again.
			etFiltroPersonalizado.setFocusableInTouchMode(isChecked);
			etFiltroPersonalizado.setFocusable(isChecked);

			editor.putBoolean("cbFiltroPersonalizado", isChecked);


			break;
		default:
			break;
		}

		editor.commit();

	}

	private void estableceNotificaciones() {
		AlarmManager manager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		Intent alarmIntent = new Intent("anti.radar.valles.NOTIFICATION");
		// Both alarm methods build the same broadcast action with request code 1, so the alarm
		// scheduled here is the one cancelaNotificaciones removes.
		PendingIntent pIntent = PendingIntent.getBroadcast(this, 1, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// The first broadcast is due at once, then repeats at about
		// NotificationService.TIEMPO_NOTIFICACION intervals of wall-clock time, waking the device;
		// inexact timing lets the system batch it.
		manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), NotificationService.TIEMPO_NOTIFICACION, pIntent);
	}

	private void cancelaNotificaciones() {

		AlarmManager manager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		Intent alarmIntent = new Intent("anti.radar.valles.NOTIFICATION");
		PendingIntent pIntent = PendingIntent.getBroadcast(this, 1, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		if (manager != null)
			manager.cancel(pIntent);

	}

}
