/*
 * Builds the tip overlay from an array of TipData passed in the fragment arguments. newInstance
 * serializes the array, and onCreateView reads it back and inflates one tip_item per entry into
 * tipContainer, in array order. Each tip gets its title and description through LocalizedStrings
 * and its image by resource id.
 */
package es.raldalin.bicing.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.model.TipData;
import es.raldalin.bicing.utils.LocalizedStrings;

/**
 * An overlay with tips (title, image and text each) and a close button, which calls the host
 * activity's onTipClose.
 */
public class TipFragment extends Fragment {

	public static TipFragment newInstance(TipData[] tips) {
		Bundle args = new Bundle();
		// The array goes through the Bundle, so TipData must be serializable, and the tips survive
		// the fragment being recreated.
		args.putSerializable("tips", tips);
		TipFragment fragment = new TipFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tip, container, false);
		ViewGroup tips = (ViewGroup) view.findViewById(R.id.tipContainer);
		LocalizedStrings ls = LocalizedStrings.getInstance();
		for (TipData data : (TipData[]) getArguments().getSerializable("tips")) {
			// Inflated with the container as parent for its layout params but not attached; it is
			// added explicitly below.
			View tip = inflater.inflate(R.layout.tip_item, tips, false);
			((TextView) tip.findViewById(R.id.tipTitle)).setText(ls.get(getActivity(), data.getTitleKey()));
			((TextView) tip.findViewById(R.id.tipDescription)).setText(ls.get(getActivity(), data.getDescriptionKey()));
			((ImageView) tip.findViewById(R.id.tipImage)).setImageResource(data.getImageId());
			tips.addView(tip);
		}
		((TextView) view.findViewById(R.id.tipCloseButton)).setText(ls.get(getActivity(), "tip_close"));
		return view;
	}
}
