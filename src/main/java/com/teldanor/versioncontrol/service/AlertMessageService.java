/*
 * Splits a message URL into a Retrofit endpoint and a relative path, appends the locale, and
 * fetches an AlertMessage. It shows that message as a dialog when the message asks for one and the
 * activity is not finishing. Every outcome reaches the listener: onFailure for a request error,
 * onSuccess with whether a dialog follows, and onAlertDialogDismissed once that dialog closes.
 */
package com.teldanor.versioncontrol.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.teldanor.versioncontrol.api.ApiClient;
import com.teldanor.versioncontrol.model.AlertMessage;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches the version-control message for a language from the given URL and shows it as a dialog
 * when the message asks for one.
 */
public class AlertMessageService {

    public interface AlertDialogListener {
        void onFailure(Exception e);

        /** The message came from the server; reloaded tells whether a dialog shows it. */
        void onSuccess(boolean reloaded);

        void onAlertDialogDismissed();
    }

    public static void showMessageDialog(final Activity activity, String url, String locale, final AlertDialogListener listener) {
        Uri uri = Uri.parse(url);
        String endpoint = uri.getScheme() + "://" + uri.getEncodedAuthority();
        String path = uri.getEncodedPath().substring(1) + "/" + locale;
        ApiClient apiClient = new RestAdapter.Builder().setEndpoint(endpoint).build().create(ApiClient.class);
        apiClient.getMessage(path, new Callback<AlertMessage>() {
            @Override
            public void success(AlertMessage alertMessage, Response response) {
                // The dialog is skipped for an activity that is finishing. The listener hears the
                // result before the dialog is built, so onSuccess(true) always comes before
                // onAlertDialogDismissed.
                boolean show = alertMessage.isShowDialog() && !activity.isFinishing();
                listener.onSuccess(show);
                if (show) {
                    new AlertDialog.Builder(activity)
                            .setTitle(alertMessage.getTitle())
                            .setMessage(alertMessage.getMessage())
                            .setPositiveButton(android.R.string.ok, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    listener.onAlertDialogDismissed();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                listener.onFailure(error);
            }
        });
    }
}
