/*
 * Shows one animated statistic tile: an icon, a circle background and a unit chosen by a type
 * index, plus a number that counts up from 0 to a target value. The factory packs type, value and
 * format into the arguments bundle, onCreate unpacks them, and onViewCreated binds the views and
 * starts the tile collapsed at scale 0. playEntranceAnimation grows the tile, spins the outer
 * circle and drives setProgress through an ObjectAnimator, while stopAnimations cancels all of
 * this and collapses the tile again.
 */
package es.raldalin.bicing.ui;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.ui.tabs.BaseTabFragment;
import es.raldalin.bicing.utils.LocalizedStrings;

public class DockCommonDataFragment extends BaseTabFragment {
	
	private static final String TAG = DockCommonDataFragment.class.getSimpleName();
	
	private ObjectAnimator animator;
	
	private TextView dataValueView;
	private int dataType;
	private float dataValue;
	private String dataFormat;
    
    private ImageView externalCircleView;
	
	/**
	 * The value travels as a double in the bundle and is cast back to float in onCreate, so it
	 * comes back with the same float value.
	 */
	public static DockCommonDataFragment newInstance(int dataType, float dataValue, String dataFormat) {
	    DockCommonDataFragment f = new DockCommonDataFragment();

	    Bundle args = new Bundle();
	    args.putInt("type", dataType);
	    args.putDouble("value", dataValue);
	    args.putString("format", dataFormat);
	    f.setArguments(args);

	    return f;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Inflate the layout defined in xml
	    return inflater.inflate(R.layout.dock_commondata_fragment, container, false);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    if (this.getArguments() != null) {
	    	// dataType must be 0 to 4, because it indexes the unit, icon and circle arrays in
	    	// onViewCreated. Without arguments the fields keep their defaults: type 0, value 0 and
	    	// a null format.
	    	dataType = this.getArguments().getInt("type");
	    	dataValue = (float)this.getArguments().getDouble("value");
	    	dataFormat = this.getArguments().getString("format");
	    }
	}
	
	@Override
	public final void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		ImageView iconView = (ImageView)v.findViewById(R.id.iconImageView);		
		dataValueView = (TextView)v.findViewById(R.id.dataValueTextView); 
		TextView unitView = (TextView)v.findViewById(R.id.unitTextView);
		ImageView circleView = (ImageView)v.findViewById(R.id.circleImageView);
		externalCircleView = (ImageView)v.findViewById(R.id.externalCircleImageView);
		
		// The three arrays are parallel, with each position holding one statistic's unit key, icon
		// and circle drawable.
		String []dockUnits = {"dock_data0_unit", "dock_data1_unit", "dock_data2_unit", "dock_data3_unit", "dock_data4_unit"};
		
		int []dockIcons = {
				R.drawable.dock_points_icon,
				R.drawable.dock_distance_icon,
				R.drawable.dock_height_icon,
				R.drawable.dock_cal_icon,
				R.drawable.dock_co2_icon
		};
		
		int []dockBackground = {
				R.drawable.dock_circle_points,
				R.drawable.dock_circle_distance,
				R.drawable.dock_circle_height,
				R.drawable.dock_circle_cal,
				R.drawable.dock_circle_co2
		};
		
		iconView.setImageDrawable(getResources().getDrawable(dockIcons[this.dataType]));
		circleView.setImageDrawable(getResources().getDrawable(dockBackground[this.dataType]));
		// A blank placeholder until setProgress writes the first number.
		dataValueView.setText(" ");
		
		unitView.setText(LocalizedStrings.getInstance().get(getActivity(), dockUnits[dataType]));
		
		// Escalamos a 0 por si arrancamos con la demo
		v.setScaleX(0);
		v.setScaleY(0);
	}
	
	
    /**
     * Called through reflection by the ObjectAnimator on the "progress" property, so the method
     * must stay named setProgress and take a float. With a format of "%.0f", a progress of 12.6
     * shows as 13. Before the view exists the call does nothing.
     */
    public void setProgress(final float progress) {
        
    	if (dataValueView != null) {
    		dataValueView.setText(String.format(dataFormat, progress));
    	}
    }
	
	
	//Funciones para la animacion de escalado del layout
	@Override
	public final void playEntranceAnimation() {
		
		View layout = getView();
		
		if (layout != null) {
			layout.setScaleX(0);
			layout.setScaleY(0);
			layout.animate().scaleX(1).scaleY(1).setDuration(1500).setInterpolator(new BounceInterpolator());
			// externalCircleView is assigned in onViewCreated, so it is set whenever getView()
			// returns a view here.
			externalCircleView.animate().rotationBy(78.53982f).setDuration(4000).setInterpolator(new LinearInterpolator());
		}
        
		// The counter starts even without a view, and setProgress then skips the text.
		animator = ObjectAnimator.ofFloat(this, "progress", 0, dataValue);
        animator.setDuration(4000);
        animator.start();
	}
	
	@Override
	public final void stopAnimations() {

		View layout = getView();
		
		if (layout != null) {
			layout.clearAnimation();
			externalCircleView.clearAnimation();
			layout.animate().cancel();
			externalCircleView.animate().cancel();
			
			if(animator!=null) {
				animator.end();//Para que se quede en su posicion final y no en la inicial por cancel
			}
			
			// Collapsing back to 0 makes the next playEntranceAnimation grow from zero again.
			layout.setScaleX(0);
			layout.setScaleY(0);
		}
	}
}
