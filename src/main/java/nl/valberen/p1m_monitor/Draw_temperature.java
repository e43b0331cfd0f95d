/*
 * Writes a temperature over an image as white text with one decimal. Callers set temperature and
 * call setParams before drawing; position and text size are given against an 883-unit reference
 * width and scaled by rescale.
 */
package nl.valberen.p1m_monitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Draw_temperature extends ImageView {
	
	private Paint currentPaint;
	private float width, height;
	private int	original_width;
	private int original_height;
	public boolean drawRect = false;
	
	public float left;
	public float top;
	public double temperature;
		
	public Draw_temperature(Context c, AttributeSet attrs) {
		super(c, attrs);
		
		currentPaint = new Paint();
	    currentPaint.setDither(true);
	    currentPaint.setColor(0xFF00CC00);
	    currentPaint.setStyle(Paint.Style.STROKE);
	    currentPaint.setStrokeJoin(Paint.Join.ROUND);
	    currentPaint.setStrokeCap(Paint.Cap.ROUND);
	    currentPaint.setStrokeWidth(2);
	    
	    // original width and height of picture
	    original_width = 883;
	    original_height = 712;
	}
	
	@Override
	protected void onDraw(Canvas c){
		super.onDraw(c);
		
			
		// Set Color, Filled
		currentPaint.setColor(0xFFFFFF00);
		currentPaint.setStyle(Paint.Style.FILL);
		
		// Draw numbers
		draw_temp_text(c);
		
	}

	private void draw_temp_text(Canvas c){
		Paint 	yellowPaint;
		
		 yellowPaint = new Paint();
	    yellowPaint.setColor(Color.WHITE);
	    yellowPaint.setAntiAlias(true);
	    	    
	    
	    yellowPaint.setTextSize(rescale((float)250));
	    // %.1f rounds to one decimal, e.g. 21.47 gives 21.5, using the default locale's decimal
	    // separator.
	    String val_str =  String.format("%.1f", temperature);
	    // Right alignment keeps the last digit at x 605 however many digits come before it.
	    yellowPaint.setTextAlign(Paint.Align.RIGHT);
	    c.drawText(val_str, this.left + rescale((float)605), top + rescale((float)480) , yellowPaint);
	    
			
	}
	public void setParams(int _w, int _h, float _l, float _t){
		
		this.width = _w-2*_l;
		this.height = (int) (_h-2*_t);
		this.left = (int) _l;
		this.top  = (int) _t;
		
	}
	
	/**
	 * The width ratio serves both axes; e.g. on a 441.5-pixel-wide area, 480 becomes 240.
	 */
	public float rescale(float in)
	{
		return width * in / (float)original_width;
	}
	
}
