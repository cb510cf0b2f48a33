/*
 * Draws one series of chart points as a colored polyline with a black shadow offset by 1 dp, plus
 * an optional dashed line at a reference value. setData supplies the points, which series to read,
 * the value range from 0 to maxValue, the number of horizontal divisions and the pixel step
 * between points. Drawing is skipped until points are set. Vertical spacing uses the same floor of
 * height over (divisions - 1) as ChartGrid and ChartVerticalLegend, so with equal margins, height
 * and divisions the three views line up.
 */
package es.raldalin.bicing.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import es.raldalin.bicing.model.ChartPoint;
import es.raldalin.bicing.utils.DialogUtils;

import java.util.ArrayList;

public class ChartData extends View {

    private static final String TAG = ChartData.class.getSimpleName();
    
    private Rect contentPadding = new Rect();
    private Rect margins = new Rect();

    private Paint linePaint;
    private Paint shadowPaint;
    private Paint dashedPaint;

    private ArrayList<ChartPoint> points;
    private int pointCount;
    private int seriesIndex;
	private int divisions;
    private double maxValue;
    private double minValue;
    private float referenceValue;
    private float stepWidth;
    
    private Context context;
    
    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(4f);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setStrokeWidth(3f);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeJoin(Paint.Join.ROUND);

        dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashedPaint.setColor(Color.parseColor("#555555"));
        dashedPaint.setStrokeWidth(3f);
        dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setPathEffect(new DashPathEffect(new float[] { 10, 5 }, 0));
    }

    public ChartData(Context context) {
    	super(context);
    	this.context = context;
        initPaints();
    }

    public ChartData(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }
    
    public final void setMargins(Rect margins) {
    	this.margins = margins;
    }
    
    /**
     * Keeps a reference to the list and records its size now. invalidate redraws with the new
     * data, and requestLayout lets the parent remeasure.
     */
    public final void setData(ArrayList<ChartPoint> points, int seriesIndex, double maxValue, float referenceValue, int divisions, float stepWidthPixels, int color) {
        this.points = points;
        this.pointCount = points.size();
        this.seriesIndex = seriesIndex;
        this.maxValue = maxValue;
        this.minValue = 0d;
        this.referenceValue = referenceValue;
        this.divisions = divisions;
        this.stepWidth = stepWidthPixels;
        this.linePaint.setColor(color);
        this.invalidate();
        this.requestLayout();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null || pointCount <= 0) return;

        // draw chart data
		final float divisionHeight = (float) Math.floor(((float) (getMeasuredHeight() - margins.top - margins.bottom) - contentPadding.top - contentPadding.bottom) / (divisions - 1));
		final float xStep = stepWidth;
		// Example: a height of 300, margins of 10 top and 20 bottom, and 5 divisions give
		// floor(270 / 4) = 67 px per division, a plot height of 268, and baseY = 10 + 268 = 278.
		final float realLineHeight = divisionHeight * (divisions - 1);
		final float baseY = margins.top + contentPadding.top + divisionHeight * (divisions - 1);
        float baseX = margins.left + contentPadding.left;
	    double chartRange = maxValue - minValue;
	    // The minimum is always 0, so a maxValue of 0 gives no range and nothing is drawn.
	    if (chartRange == 0) { 
	    	Log.w(TAG, "ChartData: invalid range");
	    	return; 
	    }

	    // With maxValue 20 and a plot height of 268, yScale is 13.4, so a value of 10 lands at 278
	    // - 134 = 144.
	    float yScale = (float) (realLineHeight / chartRange);
	    float yOffset = (float) (-minValue * yScale);
	    final ArrayList<ChartPoint> points = this.points;
	    float x = baseX;
	    int count = points.size();
	    float y;
	    float sy;
	    float sx;
        Path line = new Path();
        line.setFillType(Path.FillType.EVEN_ODD);
	    for (int i = 0; i < count; i++) {
	    	sy = points.get(i).getValue(seriesIndex) * yScale;
	    	sx = x;
	    	y = baseY - yOffset - sy;
			// NaN points are left out of the path, but x still advances so later points keep their
			// columns. The first point that is not NaN starts the path.
			if (!Float.isNaN(y)) {
				if (line.isEmpty()) {
					line.moveTo(sx, y);
				} else {
					line.lineTo(sx, y);
				}
			}
			x += xStep;
	    }

		// draw shadow first
	    Path shadow = new Path(line);
	    // The shadow is a copy of the line shifted right and down by 1 dp, drawn before the line
	    // so that the line covers it.
	    float shadowOffset = DialogUtils.dpToPx(this.context, 1);
	    Matrix m = new Matrix();
	    m.postTranslate(shadowOffset, shadowOffset);
	    shadow.transform(m);
		canvas.drawPath(shadow, shadowPaint);
		canvas.drawPath(line, linePaint);

		// A reference value at or below the minimum of 0 draws no dashed line.
		if (referenceValue > minValue) {
			y = baseY - yOffset - referenceValue * yScale;
			if (!Float.isNaN(y)) {
				float ydiff = 0;
				Path path = new Path();
				sx = baseX;
				path.moveTo(sx, y);
				// The dashed line ends at the last point's column: with 7 points, a 40 px step and
				// baseX 10, it ends at 250.
				sx += (count - 1) * xStep;
				path.quadTo(sx / 2, y + ydiff, sx, y);
				canvas.drawPath(path, dashedPaint);
			}
		}
    }
 
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
