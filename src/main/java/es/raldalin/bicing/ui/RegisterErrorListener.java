/*
 * Undoes UserDataActivity's saving state after a failed request: restores the save button text,
 * hides the progress view, clears the saving flag and shows the generic error. SaveErrorListener
 * inherits this unchanged.
 */
package es.raldalin.bicing.ui;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import es.raldalin.bicing.data.ErrorHandler;
import es.raldalin.bicing.utils.LocalizedStrings;

class RegisterErrorListener implements Response.ErrorListener {
	final UserDataActivity activity;

	RegisterErrorListener(UserDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.saveButton.setText(LocalizedStrings.getInstance().getString(activity, "userdata_save"));
		activity.progressView.setVisibility(View.GONE);
		activity.saving = false;
		ErrorHandler.showGenericError(activity);
	}
}
