/*
 * Shows the help text in the tablet's left pane. PaneFragment sets the master title from
 * help_title and calls setLabels on resume and on a language change, and setLabels fills in the
 * text in the current language.
 */
package es.raldalin.bicing.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.raldalin.bicing.LanguageManager;
import es.raldalin.bicing.R;

/** Help in the left pane: the help title as master title and the help text. */
public class HelpFragment extends PaneFragment
{
	public HelpFragment()
	{
		super("help_title");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the view itself.
		return inflater.inflate(R.layout.tablet_help, container, false);
	}

	@Override
	void setLabels(View view, Activity activity, LanguageManager lm)
	{
		((TextView) view.findViewById(R.id.helpLabel)).setText(lm.getString(activity, "help_text"));
	}
}
