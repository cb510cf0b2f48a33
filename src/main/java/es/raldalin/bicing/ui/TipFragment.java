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
		String[] titles = new String[tips.length];
		String[] descriptions = new String[tips.length];
		int[] images = new int[tips.length];
		for (int i = 0; i < tips.length; i++) {
			titles[i] = tips[i].getTitleKey();
			descriptions[i] = tips[i].getDescriptionKey();
			images[i] = tips[i].getImageId();
		}
		Bundle args = new Bundle();
		args.putStringArray("titles", titles);
		args.putStringArray("descriptions", descriptions);
		args.putIntArray("images", images);
		TipFragment fragment = new TipFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tip, container, false);
		ViewGroup tips = (ViewGroup) view.findViewById(R.id.tipContainer);
		LocalizedStrings ls = LocalizedStrings.getInstance();
		String[] titles = getArguments().getStringArray("titles");
		String[] descriptions = getArguments().getStringArray("descriptions");
		int[] images = getArguments().getIntArray("images");
		for (int i = 0; i < titles.length; i++) {
			View tip = inflater.inflate(R.layout.tip_item, tips, false);
			((TextView) tip.findViewById(R.id.tipTitle)).setText(ls.get(getActivity(), titles[i]));
			((TextView) tip.findViewById(R.id.tipDescription)).setText(ls.get(getActivity(), descriptions[i]));
			((ImageView) tip.findViewById(R.id.tipImage)).setImageResource(images[i]);
			tips.addView(tip);
		}
		((TextView) view.findViewById(R.id.tipCloseButton)).setText(ls.get(getActivity(), "tip_close"));
		return view;
	}
}
