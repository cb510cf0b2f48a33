/*
 * Draws the value labels for the chart's y axis, one per horizontal grid line, from 0 at the
 * bottom up to maxValue at the top. Row height and baseline use the same formula as ChartGrid and
 * ChartData, so each label lines up with a grid line when the views share height, margins and
 * divisions.
 */
package es.raldalin.bicing.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import es.raldalin.bicing.utils.DialogUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ChartVerticalLegend extends View {

    @SuppressWarnings("unused")
    private static final String TAG = ChartVerticalLegend.class.getSimpleName();
    
    private Rect contentPadding = new Rect();
    private Rect margins = new Rect();

	private int divisions;
    private float maxValue;
    private float minValue;

    private String unit;

    /**
     * The pattern shows no decimals until onDraw sets the allowed fraction digits.
     */
    NumberFormat numberFormat = new DecimalFormat("0");

    private TextPaint labelPaint;

    private Context context;
    
    private void initPaints() {
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(14f);
    }

    public ChartVerticalLegend(Context context) {
    	super(context);
    	this.context = context.getApplicationContext();
        initPaints();
    }

    public ChartVerticalLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        initPaints();
    }
    
    public final void setMargins(Rect margins) {
    	this.margins = margins;
    }
    
    public final void setData(String unit, float maxValue, int divisions) {
        this.unit = unit;
    	this.maxValue = maxValue;
        this.minValue = 0f;
        this.divisions = divisions;
        this.invalidate();
        this.requestLayout();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // draw chart legend
        final int height = getMeasuredHeight();
		final float divisionHeight = (float) Math.floor(((float) (height - margins.top - margins.bottom) - contentPadding.top - contentPadding.bottom) / (divisions - 1));
		final float baseY = margins.top + contentPadding.top + divisionHeight * (divisions - 1);
		float y = baseY;
		
        // A NaN bound or a range of 0.00001 or less draws nothing.
        if (Float.isNaN(maxValue) || Float.isNaN(minValue) || Math.abs(maxValue - minValue) <= 0.00001) {
        	return;
        }
        // Example: maxValue 20 with 5 divisions steps by 5, giving labels 0, 5, 10, 15 and 20.
        float deltaVal = (maxValue - minValue) / (divisions - 1);
        // A maxValue of 10 or less allows one decimal, so maxValue 6 with 5 divisions shows 1.5
        // for the second label; larger maxima show whole numbers.
        numberFormat.setMaximumFractionDigits(maxValue <= 10 ? 1 : 0);
		float separation = DialogUtils.dpToPx(context, 12);

		for (int i = 0; i < divisions; i++) {
			float value = minValue + deltaVal * i;
    	    String label = numberFormat.format(value);
    	    float labelWidth = labelPaint.measureText(label);
    	    Rect r = new Rect();
    	    labelPaint.getTextBounds(label, 0, label.length(), r);
    	    float labelHeight = r.height();
	        // Each label's right edge sits 12 dp right of the left margin, and adding half the
	        // text height centers the label vertically on its grid line.
	        canvas.drawText(label, 
           	     margins.left + contentPadding.left - labelWidth + separation, labelHeight / 2f + y, labelPaint);
	        y -= divisionHeight;
		}
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
