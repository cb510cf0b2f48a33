/*
 * Holds a fixed set of form rows, built once in the constructor and bound by listeners to
 * UserDataActivity's alias, weight and conditionsAccepted fields. The list only displays these
 * prebuilt views: getView ignores convertView, and each row has its own view type, so the ListView
 * never hands one row's view to another position.
 */
package es.raldalin.bicing.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * The rows of the user data form: alias, weight and, when registering, the conditions. What the
 * user types goes straight into the activity's fields.
 */
class UserDataAdapter extends BaseAdapter {
	private final View[] rows;

	UserDataAdapter(Context context, final UserDataActivity activity, boolean showRegister) {
		LocalizedStrings ls = LocalizedStrings.getInstance();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Two rows for editing, three when registering. getCount and the view type count follow
		// this length.
		rows = new View[showRegister ? 3 : 2];

		rows[0] = inflater.inflate(R.layout.userdata_row, null);
		((TextView) rows[0].findViewById(R.id.labelTextView)).setText(ls.get(context, "userdata_alias"));
		EditText aliasField = (EditText) rows[0].findViewById(R.id.valueEditText);
		// The field is filled before its watcher is added, so the initial text does not write back
		// into the activity.
		aliasField.setText(activity.alias);
		aliasField.addTextChangedListener(new Watcher() {
			@Override
			public void afterTextChanged(Editable s) {
				activity.alias = s.toString();
			}
		});

		rows[1] = inflater.inflate(R.layout.userdata_row, null);
		((TextView) rows[1].findViewById(R.id.labelTextView)).setText(ls.get(context, "userdata_weight"));
		EditText weightField = (EditText) rows[1].findViewById(R.id.valueEditText);
		weightField.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		// Shows the activity's current weight, including 0.
		weightField.setText(String.valueOf(activity.weight));
		weightField.addTextChangedListener(new Watcher() {
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Blank or non-numeric input stores 0: " 72 " gives 72, while "" or "7a" gives
					// 0.
					activity.weight = Integer.parseInt(s.toString().trim());
				} catch (NumberFormatException e) {
					activity.weight = 0;
				}
			}
		});

		if (showRegister) {
			rows[2] = inflater.inflate(R.layout.userdata_conditions_row, null);
			CheckBox accept = (CheckBox) rows[2].findViewById(R.id.conditionsCheckBox);
			accept.setText(ls.get(context, "userdata_conditions_accept"));
			// The checked state comes from the activity, so a rebuilt adapter keeps the user's
			// choice.
			accept.setChecked(activity.conditionsAccepted);
			accept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					activity.conditionsAccepted = isChecked;
				}
			});
			((TextView) rows[2].findViewById(R.id.conditionsButton)).setText(ls.get(context, "userdata_conditions_show"));
		}
	}

	@Override
	public int getCount() {
		return rows.length;
	}

	@Override
	public Object getItem(int position) {
		return rows[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return rows[position];
	}

	@Override
	public int getViewTypeCount() {
		// One type per row stops recycling from swapping rows; each position always gets its own
		// view.
		return rows.length;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	/**
	 * Leaves the before and on-change callbacks empty, so each field only overrides
	 * afterTextChanged.
	 */
	private abstract static class Watcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
