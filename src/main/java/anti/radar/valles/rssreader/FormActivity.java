/*
 * Collects a road, an area, an alert type, free text, a reply wish and an optional picked image,
 * then builds a send-mail intent addressed to the "email" preference and opens it through a
 * chooser. The image comes from a content picker whose result returns to onActivityResult, which
 * keeps its URI for the next send. The send button reads every field only at the moment it is
 * pressed.
 */
package anti.radar.valles.rssreader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import anti.radar.valles.R;

/**
 * Form for a new alert: composes an e-mail to the chosen group's address (pref "email") and hands
 * it to the user's mail app.
 */
public class FormActivity extends Activity {

	/**
	 * Request code that ties the image picker started below to the check in onActivityResult.
	 */
	private static final int SELECCIONA_IMAGEN = 1;

	EditText etVia, etZona, etCuerpo;
	Spinner spTipo;
	CheckBox cbRespuesta;
	/**
	 * Null until a picker returns an image; once set, it is attached to every later send from this
	 * screen.
	 */
	Uri imagen;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		etVia = (EditText) findViewById(R.id.EditTextVia);
		etZona = (EditText) findViewById(R.id.EditTextZona);
		spTipo = (Spinner) findViewById(R.id.SpinnerFeedbackType);
		etCuerpo = (EditText) findViewById(R.id.EditTextFeedbackBody);
		cbRespuesta = (CheckBox) findViewById(R.id.CheckBoxResponse);

		findViewById(R.id.ButtonAttachImage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.feedbackImage)), SELECCIONA_IMAGEN);
			}
		});

		findViewById(R.id.ButtonSendFeedback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enviaAviso();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a different request code or a missing result leaves any earlier image
		// in place.
		if (requestCode == SELECCIONA_IMAGEN && resultCode == RESULT_OK && data != null) {
			imagen = data.getData();
		}
	}

	private void enviaAviso() {
		String via = etVia.getText().toString();
		String zona = etZona.getText().toString();
		String tipo = spTipo.getSelectedItem().toString();
		// The reply line is one of two string resources, chosen by the check box.
		String respuesta = getResources().getString(cbRespuesta.isChecked() ? R.string.feedbackmessagebody_responseyes : R.string.feedbackmessagebody_responseno);

		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		// If the preference was never written, the only recipient is an empty string.
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { prefs.getString("email", "") });
		email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedbackmessagesubject_format, tipo, via));
		// Format arguments go in this order: road, area, type, body, reply line. With road C-58,
		// area Sabadell and type Control, the tests expect a body starting "Vía: C-58\nZona:
		// Sabadell\nTipo: Control".
		email.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feedbackmessagebody_format, via, zona, tipo, etCuerpo.getText().toString(), respuesta));
		if (imagen != null) {
			email.putExtra(Intent.EXTRA_STREAM, imagen);
		}
		// Wrapping the mail in a chooser lets the user pick the mail app rather than having one
		// chosen for them.
		startActivity(Intent.createChooser(email, getResources().getString(R.string.feedbackTitulo)));
	}
}
