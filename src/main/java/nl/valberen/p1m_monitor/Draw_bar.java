/*
 * Draws a live electricity reading over an image: a column of 1 to 12 filled bars, a large
 * right-aligned number and a timestamp line. Callers set ele_usage and time_stamp and call
 * setParams with the view size and margins before drawing. Every coordinate is given in an 883 x
 * 712 reference picture and scaled by the width and height that setParams stores.
 */
package nl.valberen.p1m_monitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

public class Draw_bar extends ImageView {
	
	private Paint currentPaint;
	private float width, height;
	private int	original_width;
	private int original_height;
	public boolean drawRect = false;
	
	public float left;
	public float top;
	public int	ele_usage;
	public String time_stamp;
	
	public Draw_bar(Context c, AttributeSet attrs) {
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
		
		int b_num;
		int	temp_ele_usage;
		
		// Set Color, Filled
		currentPaint.setStyle(Paint.Style.FILL);
				
		// Determine number of bars to be displayed. Max is 6500 W
		
		if (ele_usage < 0)  temp_ele_usage = -ele_usage;
		else 				temp_ele_usage = ele_usage;
		
		// The magnitude is capped at 6500 and mapped to 0..11 by integer math; e.g. 3000 W gives
		// 3000*11/6500 = 5, and anything from 6500 up gives 11.
		if (temp_ele_usage > 6500) 	b_num = 6500;
		else 						b_num = temp_ele_usage;
		Random generator = new Random();
		b_num = b_num * 11;
		b_num = b_num / 6500;  // 0 to 11
		
			
		// Draw Bar with value in W of current usage on the right side of box.
		draw_ele_bar_usage(b_num, c);	
		
		// Draw current usage numbers (large). 
		draw_ele_value(ele_usage, c);
		
		// Draw Time Stamp. 
		draw_timestamp(c);
		
	}
	
	private void draw_ele_bar_usage(int b_num, Canvas c){
		int i; 
		float ver_offset;
		
		ver_offset = rescaleWidth((float) -36.7);
	    // Non-negative usage draws red bars and negative usage green; the drawn number keeps its
	    // sign.
	    if(ele_usage >= 0) {currentPaint.setColor(0xFFB34E4E);} 
	    else {currentPaint.setColor(0xFF4EB34E);} 
	    
	    // The loop is inclusive, so b_num+1 bars are drawn, one at 0 W and 12 at full scale, each
	    // 36.7 reference units above the last, scaled by the width factor.
	    for ( i = 0; i <= (b_num); i++){
	    	c.drawRect(this.left + rescaleWidth((float)65), top + rescaleHeight((float)623) + i*ver_offset, this.left + rescaleWidth((float)250), top + rescaleHeight((float)648) + i*ver_offset, currentPaint);
	    }
		
	}
	
	private void draw_ele_value(int ele_usage, Canvas c){
		Paint 	yellowPaint;
				
		yellowPaint = new Paint();
	    yellowPaint.setColor(Color.WHITE);
	    yellowPaint.setAntiAlias(true);
	    
	    yellowPaint.setTextSize(rescaleWidth((float)200));
	    // Right alignment pins the last digit at x 820, so longer numbers grow leftwards.
	    yellowPaint.setTextAlign(Paint.Align.RIGHT);
	    String value_str = String.format("%d", ele_usage);
	    c.drawText(value_str , this.left + rescaleWidth((float)820), top + rescaleHeight((float)450) , yellowPaint);
	    
			
	}
	private void draw_timestamp(Canvas c){
		Paint 	yellowPaint;
		
		yellowPaint = new Paint();
	    yellowPaint.setColor(Color.WHITE);
	    yellowPaint.setAntiAlias(true);
	    	    
	    yellowPaint.setTextSize(rescaleWidth((float)50));
	    c.drawText(time_stamp , this.left + rescaleWidth((float)200), top + rescaleHeight((float)100) , yellowPaint);
	    
			
	}
	
	/**
	 * Stores the view size minus both margins; e.g. 900 x 700 with margins 10 and 5 gives 880 x
	 * 690, and left and top are truncated to whole pixels.
	 */
	public void setParams(int _w, int _h, float _l, float _t){
		
		this.width = _w-2*_l;
		this.height = (int) (_h-2*_t);
		this.left = (int) _l;
		this.top  = (int) _t;
		
	}
	
	/**
	 * Maps a reference x value to pixels; e.g. on a 441.5-wide area, 820 becomes 441.5*820/883 =
	 * 410.
	 */
	public float rescaleWidth(float in)
	{
		return width * in / (float)original_width;
	}
	public float rescaleHeight(float in)
	{
		return height * in / (float)original_height;
	}	
}
