/*
 * Draws the chart background: horizontal grid lines, one vertical line per data point at a fixed
 * pixel step, and a day-month label under each point that has a date. It computes row height and
 * baseline with the same formula as ChartData and ChartVerticalLegend, so the three overlaid views
 * agree when given the same margins, divisions and height. Nothing is drawn until setData supplies
 * the points.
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

import es.raldalin.bicing.model.ChartPoint;
import es.raldalin.bicing.utils.LocalizedStrings;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;

public class ChartGrid extends View {

    @SuppressWarnings("unused")
    private static final String TAG = ChartGrid.class.getSimpleName();

    private boolean hasDates;
    
    private Rect contentPadding = new Rect();
    private Rect margins = new Rect();

    private Paint gridPaint;
    
    private TextPaint labelPaint;

    private ArrayList<ChartPoint> points;
	private int divisions;
    private float stepWidth;
    
    private Context context;
    
    private void initPaints() {
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#d0d0d0"));
        gridPaint.setStrokeWidth(1f);
        gridPaint.setStyle(Paint.Style.STROKE);

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(14f);
    }

    public ChartGrid(Context context) {
    	super(context);
    	// Keeps the application context, which this class uses only to look up localized month
    	// names.
    	this.context = context.getApplicationContext();
        initPaints();
    }

    public ChartGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        initPaints();
    }
    
    public final void setMargins(Rect margins) {
    	this.margins = margins;
    }
    
    public final void setData(ArrayList<ChartPoint> points, int divisions, float stepWidthPixels) {
    	this.hasDates = true;
        this.points = points;
        this.divisions = divisions;
        this.stepWidth = stepWidthPixels;
        this.invalidate();
        this.requestLayout();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null) return;
		
        // draw chart grid
        final float height = (float) getMeasuredHeight();
        final int count = points.size();
		// With 5 divisions there are 4 gaps: a drawable height of 270 gives floor(270 / 4) = 67 px
		// per row.
		final float divisionHeight = (float) Math.floor((height - margins.top - margins.bottom - contentPadding.top - contentPadding.bottom) / (divisions - 1));
		final float xStep = stepWidth;
		final float gridMaxWidth = xStep * (count - 1);
		final float gridMaxHeight = divisionHeight * (divisions - 1);
		final float baseY = margins.top + contentPadding.top + divisionHeight * (divisions - 1);
		float x;
		float y = baseY;
        // Draws one line per division, starting at baseY and moving up one row each time.
        for (int i = 0; i < divisions; i++) {
            canvas.drawLine(margins.left + contentPadding.left, y, margins.left + contentPadding.left + gridMaxWidth, y, gridPaint);
        	y -= divisionHeight;
        }

        x = margins.left + contentPadding.left;
        // The vertical lines share xStep with ChartData, so each one sits under a data point. The
        // grid spans xStep * (count - 1): 7 points at 40 px give 240 px.
        for (int i = 0; i < count; i++) {
            canvas.drawLine(x, baseY, x, baseY - gridMaxHeight, gridPaint);
        	x += xStep;
        }
    
        if (hasDates && points.size() > 0) {
	        float dy = 18f;
	        // Labels sit 18 px below the baseline. Points without a date get no label, but x still
	        // advances so later labels keep their columns.
	        y = baseY + dy;
	        x = margins.left + contentPadding.left;
	    	int pointCount = points.size();
	        for (int i = 0; i < pointCount; i++) {
	    	    DateTime date = points.get(i).getDate();
	            if (date != null) {
	        	    int monthOfYear = date.getMonthOfYear();
	        	    String month = monthOfYear <= 0 && monthOfYear > 12
	        	            ? String.format(Locale.ENGLISH, "%d", monthOfYear)
	        	            : LocalizedStrings.getInstance().getString(context, String.format(Locale.ENGLISH, "date_short_month%d", monthOfYear));
	        	    // A date on day 5 of month 3 gives "5-" followed by the localized text stored
	        	    // under date_short_month3; subtracting half the measured width centers the
	        	    // label on its column.
	        	    String label = String.format(Locale.ENGLISH, "%d-%s", date.getDayOfMonth(), month);
	        	    canvas.drawText(label, x - labelPaint.measureText(label) / 2f, y, labelPaint);
	            }
	    	    x += xStep;
	        }
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
