/*
 * Edits the user's alias and weight and, in register mode, requires acceptance of the conditions.
 * onCreate reads the "showRegister" intent flag and the stored user from SessionManager, and
 * passes this activity to UserDataAdapter for the list. onClickSave checks the fields, then calls
 * registerUser or updateUser on ApiClient; the saving flag blocks a second send while one is
 * pending.
 */
package es.raldalin.bicing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.ApiClient;
import es.raldalin.bicing.model.SessionManager;
import es.raldalin.bicing.model.UserData;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.DialogUtils;
import es.raldalin.bicing.utils.LocalizedStrings;

public class UserDataActivity extends Activity {

    static final String TAG = UserDataActivity.class.getSimpleName();
    /**
     * Inclusive bounds checked in onClickSave: 30 and 200 pass, while 29 and 201 fail.
     */
    static int minWeight = 30;
    static int maxWeight = 200;
    String alias;
    int weight;

    /**
     * True when the intent asks for registration; it selects registerUser over updateUser and
     * makes accepting the conditions mandatory.
     */
    boolean showRegister;

    UserDataAdapter adapter;
    Button saveButton;

    View progressView;

    private ListView listView;

    boolean conditionsStored;
    boolean conditionsAccepted;

    /**
     * Set when a request goes out; while it is true, onClickSave sends nothing.
     */
    boolean saving = false;

    public void onClickConditions(View view) {
        startActivity(new Intent(this, ConditionsActivity.class));
    }

    public void onClickSave(View v) {

        DialogUtils.hideKeyboard(this);

        String message = null;

        boolean success = true;

        LocalizedStrings localizedStrings = LocalizedStrings.getInstance();

        // The checks run in order and each failure overwrites message, so only the last failing
        // check is reported; for example, alias "abc" with weight 20 shows the weight error. A
        // null alias counts as too short.
        if (alias == null || alias.length() < 4) {
            message = localizedStrings.getString(this, "userdata_error_aliastooshort");
            success = false;
        }

        if (weight < minWeight || weight > maxWeight) {
            message = localizedStrings.getString(this, "userdata_error_weightinvalid");
            success = false;
        }

        // Conditions only need to be accepted when registering
        if (showRegister && !conditionsAccepted) {
            message = localizedStrings.getString(this, "userdata_error_conditionsnotaccepted");
            success = false;
        }

        if (message != null) {
            // The dialog only reports the problem; success is already false, so the send below is
            // skipped.
            DialogUtils.createDialogBuilder(this)
                    .setTitle(localizedStrings.getString(this, "dialog_notice"))
                    .setMessage(message)
                    .setPositiveButton(localizedStrings.getString(this, "dialog_ok"), new DialogOkListener(this))
                    .create()
                    .show();
        }

        // Show progress and send the data, unless a request is already in flight
        if (success && !saving) {
            saving = true;
            // The button text is cleared so the progress view shows in its place while the request
            // runs.
            saveButton.setText("");
            progressView.setVisibility(View.VISIBLE);

            if (showRegister) {
                ApiClient.getInstance(this).registerUser(alias, weight, new RegisterSuccessListener(this),
                        new RegisterErrorListener(this));
            } else {
                ApiClient.getInstance(this).updateUser(alias, weight, new SaveSuccessListener(this),
                        new SaveErrorListener(this));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.userdata_activity);

        AnalyticsTracker.getInstance().trackPageView("/userdata");

        showRegister = getIntent().getBooleanExtra("showRegister", false);

        UserData data = SessionManager.getInstance(this).getUser();
        if (data != null) {
            alias = data.getAlias();
            conditionsStored = data.hasAcceptedConditions();
            weight = data.getWeight();
            // The stored acceptance goes into conditionsStored, but conditionsAccepted starts
            // false, so a registering user must accept again before saving.
            conditionsAccepted = false;
        } else {
            conditionsStored = false;
            // Default weight inside the 30 to 200 range; alias stays null, so a new user must
            // enter one before saving.
            weight = 75;
        }

        listView = (ListView) findViewById(R.id.userDataListView);

        adapter = new UserDataAdapter(this, this, showRegister);
        listView.setAdapter(adapter);

        saveButton = (Button) findViewById(R.id.saveButton);

        LocalizedStrings localizedStrings = LocalizedStrings.getInstance();

        TextView title = (TextView) findViewById(R.id.headerTextView);
        progressView = findViewById(R.id.saveWaitProgressBar);

        title.setText(localizedStrings.getString(this, "userdata_edit_title"));
        saveButton.setText(localizedStrings.getString(this, "userdata_save"));

        // Progress stays hidden until onClickSave sends a request.
        progressView.setVisibility(View.GONE);
    }
}
