package es.raldalin.bicing.ui;

import android.app.Activity;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import es.raldalin.bicing.data.ErrorHandler;
import es.raldalin.bicing.model.SessionManager;
import es.raldalin.bicing.model.UserData;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * The answers to UserDataActivity's register and update requests: success keeps the user the
 * server answered with and closes the screen with RESULT_OK; an error brings the form back.
 */
class RegisterSuccessListener implements Response.Listener<UserData> {
	final UserDataActivity activity;

	RegisterSuccessListener(UserDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(UserData user) {
		SessionManager.getInstance(activity).setUser(user);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}

class RegisterErrorListener implements Response.ErrorListener {
	final UserDataActivity activity;

	RegisterErrorListener(UserDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.saveButton.setText(LocalizedStrings.getInstance().getString(activity, "userdata_save"));
		activity.progressView.setVisibility(View.GONE);
		ErrorHandler.showGenericError(activity);
	}
}

class SaveSuccessListener extends RegisterSuccessListener {
	SaveSuccessListener(UserDataActivity activity) {
		super(activity);
	}
}

class SaveErrorListener extends RegisterErrorListener {
	SaveErrorListener(UserDataActivity activity) {
		super(activity);
	}
}
