/*
 * Runs the login form and reports the outcome to the activity that started it. onClickLogin
 * disables the form, cancels any pending request and passes the typed credentials to
 * SessionManager with this activity as listener. onLoginSuccess or onLoginError then re-enables
 * the form. Success finishes with RESULT_OK for a full profile or RESULT_FIRST_USER for a basic
 * one, and closing finishes with RESULT_CANCELED. The username field starts filled with the value
 * from CredentialStore.
 */
package es.raldalin.bicing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import es.raldalin.bicing.R;
import es.raldalin.bicing.model.LoginListener;
import es.raldalin.bicing.model.SessionManager;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.CredentialStore;
import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;

public class LoginActivity extends Activity implements LoginListener {

	private static final String TAG = LoginActivity.class.getSimpleName();
	
	Button loginButton;
	private ProgressBar progressBar;
	
	private EditText usernameField; 
	private EditText passwordField;
	
	private com.android.volley.Request loginRequest;
	
	/**
	 * While the form is disabled, the button text is cleared and the progress bar shown. Enabling
	 * it restores the localized button text and hides the bar.
	 */
	private void setFormEnabled(boolean formEnabled) {
		// Activar/Desactivar boton/progressBar
		loginButton.setEnabled(formEnabled);
		loginButton.setText(formEnabled ? LocalizedStrings.getInstance().get(this, "login_enter") : "");
		progressBar.setVisibility(formEnabled ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public final void onLoginSuccess() {
		loginRequest = null;
		
		setFormEnabled(true);
		
		// Expects the session to hold a user once login succeeds. RESULT_OK means a full profile,
		// and RESULT_FIRST_USER a basic profile, for which DrawerActivity shows the login welcome
		// screen.
		if (SessionManager.getInstance(this).getUser().isFullProfile()) {
			// Es Bicing+
			setResult(RESULT_OK);
			finish();
		} else {
			// Basico, mostrar bienvenida
			setResult(RESULT_FIRST_USER);
			finish();
		}
	}
	
	@Override
	public final void onLoginError() {
		// The form is simply re-enabled so the user can retry; this activity shows no error
		// message of its own.
		loginRequest = null;
		
		setFormEnabled(true);
	}
	
	public void onClickClose(View v) {
		// DrawerActivity acts only on RESULT_OK and RESULT_FIRST_USER, so a closed login leaves
		// the main screen as it was.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void onClickLogin(View v) {
		DialogUtils.hideKeyboard(this);
		
		// Actualizar UI
		setFormEnabled(false);
		
		// Quitar la anterior conexion si existia
		if (loginRequest != null) {
			loginRequest.cancel();
			loginRequest = null;
		}
		
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();
		// Only the most recent request is kept in loginRequest, and both callbacks clear it when
		// that request finishes.
		loginRequest = SessionManager.getInstance(this).login(username, password, this);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout
		setContentView(R.layout.login_activity);
		
		AnalyticsTracker.getInstance().trackScreen("/login");

		loginButton = (Button)findViewById(R.id.loginButton);
		
		progressBar = (ProgressBar)findViewById(R.id.loginWaitProgressBar);

		usernameField = (EditText)findViewById(R.id.usernameEditText); 

		passwordField = (EditText)findViewById(R.id.passwordEditText);
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));

		usernameField.setText(CredentialStore.getUsername(this));
		
		setFormEnabled(true);
		
		// Poner titulos
		final LocalizedStrings ls = LocalizedStrings.getInstance();
		usernameField.setHint(ls.get(this, "login_user"));
		passwordField.setHint(ls.get(this, "login_password"));
		loginButton.setText(ls.get(this, "login_enter"));
	}
}
