package es.raldalin.bicing.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * Activity que se encarga de mostrar los Terminos i condiciones del Servicío.
 * Para ello enseña un WebView que abre el HTML local con los textos traducidos
 *
 */
public class ConditionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout
		setContentView(R.layout.conditions_activity);

		AnalyticsTracker.getInstance().trackScreen("/legalConditions");

		final LocalizedStrings ls = LocalizedStrings.getInstance();

		// Header
		TextView headerTextView = (TextView)findViewById(R.id.headerTextView); 
		// Only two translations exist: Spanish gets the "es" asset and every other language falls
		// back to the Catalan "ca" one.
		headerTextView.setText(ls.get(this, "conditions_title"));

		// Condiciones de uso en el idioma adecuado
		final boolean spaLanguage = ls.isSpanish(); 

		// Text
		WebView webView = (WebView)findViewById(R.id.webview);
		// A fully transparent background, so the layout's own background shows through behind the
		// HTML text.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl(String.format("file:///android_asset/conditions_%s.html", spaLanguage ? "es" : "ca"));
	}
}
