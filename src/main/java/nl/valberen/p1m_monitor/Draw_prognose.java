/*
 * Draws two numbers over one of two images: a large value and, below it, a smaller absolute
 * difference. onDraw assigns both values itself on each pass (500 and -5.50), picks the image by
 * the sign of the difference and then writes the text. Every coordinate and text size is a
 * 1500-unit reference value scaled by the width from setParams, which must run before drawing.
 */
package nl.valberen.p1m_monitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Draw_prognose extends ImageView {
	
	private Paint currentPaint;
	private float width, height;
	private int	original_width;
	private int original_height;
	public boolean drawRect = false;
	
	public float left;
	public float top;
		
	private float	prognose, difference;
	
	public Draw_prognose(Context c, AttributeSet attrs) {
		super(c, attrs);
		
		currentPaint = new Paint();
	    currentPaint.setDither(true);
	    currentPaint.setColor(0xFF00CC00);
	    currentPaint.setStyle(Paint.Style.STROKE);
	    currentPaint.setStrokeJoin(Paint.Join.ROUND);
	    currentPaint.setStrokeCap(Paint.Cap.ROUND);
	    currentPaint.setStrokeWidth(2);
	    
	    // original width and height of picture
	    original_width = 1500;
	    original_height = 1210;
	}
	
	@Override
	protected void onDraw(Canvas c){
		super.onDraw(c);
		
		// Set Color, Filled
		currentPaint.setColor(0xFFFFFF00);
		currentPaint.setStyle(Paint.Style.FILL);
		prognose = 500;
		difference = (float) -5.50;
		
		// With -5.50 the prognose_more image is chosen and the difference is shown as 5.5.
		if(difference < 0) 	{
			setImageResource(R.drawable.prognose_more);
			difference = -difference;
		}
		else				setImageResource(R.drawable.prognose_less);
				
		// Draw numbers
		draw_prognose_text(c);
		
	}

	private void draw_prognose_text(Canvas c){
		Paint 	yellowPaint;
		
		 yellowPaint = new Paint();
	   yellowPaint.setColor(Color.WHITE);
	   yellowPaint.setAntiAlias(true);
	    
	   yellowPaint.setTextSize(rescale((float)335));
	   // Float.toString keeps a decimal point, so 500 is drawn as 500.0.
	   c.drawText(Float.toString(prognose) , this.left + rescale((float)215), top + rescale((float)730) , yellowPaint);
	   
	   yellowPaint.setTextSize(rescale((float)150));
	   c.drawText(Float.toString(difference) , this.left + rescale((float)215), top + rescale((float)1130) , yellowPaint);
	   
			
	}
	public void setParams(int _w, int _h, float _l, float _t){
		
		this.width = _w-2*_l;
		this.height = (int) (_h-2*_t);
		this.left = (int) _l;
		this.top  = (int) _t;
		
	}
	
	/**
	 * Uses the width ratio for both axes; e.g. on a 750-pixel-wide area, 730 becomes 750*730/1500
	 * = 365.
	 */
	public float rescale(float in)
	{
		return width * in / (float)original_width;
	}
}
