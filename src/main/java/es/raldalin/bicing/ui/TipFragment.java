package es.raldalin.bicing.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.raldalin.bicing.model.TipData;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * Account branch only (the core branch's TipFragment replaces it at merge): an overlay showing
 * tips, whose close button calls the host activity's onTipClose(View), as android:onClick would.
 */
public class TipFragment extends Fragment {
	private TipData[] tips;

	public static TipFragment newInstance(TipData[] tips) {
		TipFragment f = new TipFragment();
		f.tips = tips;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xEEFFFFFF);
		layout.setClickable(true);
		LocalizedStrings ls = LocalizedStrings.getInstance();
		for (int i = 0; tips != null && i < tips.length; i++) {
			TextView title = new TextView(getActivity());
			title.setText(ls.get(getActivity(), tips[i].getTitleKey()));
			layout.addView(title);
			ImageView image = new ImageView(getActivity());
			image.setImageResource(tips[i].getImageId());
			layout.addView(image);
			TextView description = new TextView(getActivity());
			description.setText(ls.get(getActivity(), tips[i].getDescriptionKey()));
			layout.addView(description);
		}
		Button close = new Button(getActivity());
		close.setId(es.raldalin.bicing.R.id.tipCloseButton);
		close.setText(ls.get(getActivity(), "dialog_ok"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					getActivity().getClass().getMethod("onTipClose", View.class).invoke(getActivity(), v);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		layout.addView(close);
		return layout;
	}
}
