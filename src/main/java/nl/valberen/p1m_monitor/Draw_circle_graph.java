/*
 * Renders a pie of register_plus against register_minus, with both totals printed below it.
 * Callers call setParams and set the two public register fields, and the view draws them in
 * onDraw. Every coordinate is given in the 883x712 picture space and scaled by rescaleWidth and
 * rescaleHeight to the area setParams defines.
 */
package nl.valberen.p1m_monitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws the delivered and the produced register totals as a circle graph over a 883x712 area,
 * each total's share in its own colour, with both values as text. Coordinates are in picture
 * pixels and are scaled through rescaleWidth/rescaleHeight.
 */
public class Draw_circle_graph extends ImageView {
	
	private Paint currentPaint;
	private float width, height;
	private int	original_width;
	private int original_height;
	
	public float left;
	public float top;
	public double register_plus;
	public double register_minus;
	
	public Draw_circle_graph(Context c, AttributeSet attrs) {
		super(c, attrs);
		
		currentPaint = new Paint();
	    currentPaint.setDither(true);
	    currentPaint.setAntiAlias(true);
	    currentPaint.setStyle(Paint.Style.FILL);
	    
	    // original width and height of picture
	    original_width = 883;
	    original_height = 712;
	}
	
	@Override
	protected void onDraw(Canvas c){
		super.onDraw(c);
		
		// Example: plus 3 and minus 1 give a total of 4, so sweep_plus is 270. Red then runs
		// clockwise from the top over 270 degrees and green over the last 90.
		double total = register_plus + register_minus;
		// The picture box 191..691 by 60..560 is square, but each axis has its own scale, so on
		// screen it is a circle only when width/883 equals height/712.
		RectF circle = new RectF(this.left + rescaleWidth((float)191), top + rescaleHeight((float)60),
				this.left + rescaleWidth((float)691), top + rescaleHeight((float)560));
		
		// The shares start at the top: delivered (red, as in Draw_bar) clockwise, then produced
		// (green). Without any total there is nothing to share.
		if (total > 0) {
			float sweep_plus = (float) (360 * register_plus / total);
			currentPaint.setColor(0xFFB34E4E);
			c.drawArc(circle, -90, sweep_plus, true, currentPaint);
			currentPaint.setColor(0xFF4EB34E);
			c.drawArc(circle, -90 + sweep_plus, 360 - sweep_plus, true, currentPaint);
		}
		
		draw_values(c);
	}
	
	private void draw_values(Canvas c){
		Paint 	whitePaint;
		
		whitePaint = new Paint();
	    whitePaint.setColor(Color.WHITE);
	    whitePaint.setAntiAlias(true);
	    // Text size follows the width scale only, so both labels shrink with the view's width and
	    // ignore its height.
	    whitePaint.setTextSize(rescaleWidth((float)60));
	    
	    whitePaint.setTextAlign(Paint.Align.LEFT);
	    c.drawText(String.format("+ %.3f kWh", register_plus), this.left + rescaleWidth((float)40), top + rescaleHeight((float)660), whitePaint);
	    whitePaint.setTextAlign(Paint.Align.RIGHT);
	    c.drawText(String.format("- %.3f kWh", register_minus), this.left + rescaleWidth((float)843), top + rescaleHeight((float)660), whitePaint);
	}
	
	/**
	 * Same margin rule as Draw_bar: width = _w - 2*_l, height = _h - 2*_t.
	 */
	public void setParams(int _w, int _h, float _l, float _t){
		
		// Example: setParams(1000, 800, 50, 40) gives width 900 and height 720, so
		// rescaleWidth(191) is about 194.7 and rescaleHeight(60) about 60.7. Until it is called,
		// width and height are 0 and every scaled coordinate collapses onto left, top.
		this.width = _w-2*_l;
		this.height = (int) (_h-2*_t);
		this.left = (int) _l;
		this.top  = (int) _t;
		
	}
	
	public float rescaleWidth(float in)
	{
		return width * in / (float)original_width;
	}
	public float rescaleHeight(float in)
	{
		return height * in / (float)original_height;
	}	
}
