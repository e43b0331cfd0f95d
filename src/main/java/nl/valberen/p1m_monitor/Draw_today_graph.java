package nl.valberen.p1m_monitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws the hourly bars over a 1500x1210 background image; positions are in image units and
 * rescale() maps them to the view's width.
 */
public class Draw_today_graph extends ImageView
{
	public boolean drawRect = false;
	public float difference;
	private float height, width, top, left;
	private float graph_padding = 7f, graph_left, graph_top, graph_right, graph_bottom, graph_height, graph_width;
	/**
	 * One slot per hour; a currentUse slot holding Float.MAX_VALUE marks an hour with no data yet
	 * and is drawn as a blue previousUse bar.
	 */
	private float[] currentUse = new float[24];
	private float[] previousUse = new float[24];
	private Paint currentPaint = new Paint();
	private int original_width; // used for rescaling
	private int original_height;
	/**
	 * Recomputed on every drawGraph call; draw_numbers reads them too, so drawGraph must run
	 * first.
	 */
	float max_value, min_value;

	public Draw_today_graph(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		currentPaint.setDither(true);
		currentPaint.setColor(0xFF00CC00);
		currentPaint.setStyle(Paint.Style.STROKE);
		currentPaint.setStrokeJoin(Paint.Join.ROUND);
		currentPaint.setStrokeCap(Paint.Cap.ROUND);
		currentPaint.setStrokeWidth(2);

		// set defaults
		original_width = 1500;
		original_height = 1210;

//		graph area within the 1500x1210 background image
		graph_left = 95f; 				// x
		graph_top = 300;				// y
		graph_right = 1485f - 100f;		// x
		graph_bottom = 900;				// y

		// In image units this gives 900 - 300 = 600 high and 1385 - 95 = 1290 wide.
		graph_height = graph_bottom - graph_top;
		graph_width = graph_right - graph_left;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		currentPaint.setColor(0xFFFFFF00);
		currentPaint.setStyle(Paint.Style.FILL);
		difference = -2f;

		if (difference < 0.0) { // todays use is lower than 'yesterdays use 24 hours ago'
			Draw_today_graph.this.setImageResource(R.drawable.today_less);
			difference = -difference;
		}
		else {
			Draw_today_graph.this.setImageResource(R.drawable.today_more);
		}

		// Keep this order: drawGraph sets max_value and min_value, which draw_numbers uses to
		// place the labels on the zero line.
		drawGraph(canvas);
		draw_today_text(canvas);
		draw_numbers(canvas);
	}

	private void drawGraph(Canvas c)
	{
		max_value = -Float.MAX_VALUE; // init values
		min_value = Float.MAX_VALUE;
		// The MAX_VALUE marker is skipped for currentUse so it cannot stretch the range;
		// previousUse is always counted.
		for (int i = 0; i < 24; i++)
		{
			if (currentUse[i] != Float.MAX_VALUE)
			{
				max_value = max_value < currentUse[i] ? currentUse[i] : max_value;
				min_value = min_value > currentUse[i] ? currentUse[i] : min_value;
			}
			max_value = max_value < previousUse[i] ? previousUse[i] : max_value;
			min_value = min_value > previousUse[i] ? previousUse[i] : min_value;
		}

		// make sure the zero line lies within the range
		max_value = (max_value < 0) ? 0 : max_value;
		min_value = (min_value > 0) ? 0 : min_value;
		// all values zero: give the range a height, so the zero line sits at the bottom
		if (max_value == min_value) max_value = 1;

		for (int i = 0; i < 24; i++)
		{
			if (currentUse[i] == Float.MAX_VALUE) // 'no data received for this
													// hour yet, so blue bar
													// with previous set height
			{
				currentPaint.setColor(DayCollumnColor.BLUE.getValue());
				drawBar(i, previousUse[i], c);
			}
			else if (currentUse[i] <= previousUse[i]) // todays use is lower than
														// previous hour
			{
				// The previous bar is painted first so the current bar, painted later, stays
				// visible on top of it.
				currentPaint.setColor(DayCollumnColor.GREEN.getValue()); // select
																			// color
				drawBar(i, previousUse[i], c); // draw larger bar in this color
				currentPaint.setColor(DayCollumnColor.WHITE.getValue());
				drawBar(i, currentUse[i], c); // draw smaller bar on top of
												// this
			}
			else
			// todays use is higher than previous hour
			{
				currentPaint.setColor(DayCollumnColor.RED.getValue());
				drawBar(i, currentUse[i], c); // draw larger bar in this color
				currentPaint.setColor(DayCollumnColor.WHITE.getValue());
				drawBar(i, previousUse[i], c); // draw smaller bar on top of this
			}
		}
	}

	private void draw_today_text(Canvas canvas)
	{
		Paint text_paint = new Paint();		// For drawing text
		text_paint.setColor(0xFFFFFFFF); 	//  WHITE
		text_paint.setAntiAlias(true);
		text_paint.setTextAlign(Paint.Align.RIGHT);
		float scales_font_size = 200f;
		
		text_paint.setTextSize(rescale(scales_font_size));
		// Right-aligned, so the text ends at x = 375; y = 1150 is below the graph, whose bottom is
		// 900.
		canvas.drawText(Float.toString(difference), left + rescale(375f), top + rescale(1150), text_paint);
	}
	
	private void draw_numbers(Canvas c)
	{
		Paint paint = new Paint();		// For drawing text
		paint.setColor(0xFFFFFFFF); 	//  WHITE
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		float scales_font_size = 40f;
		
		paint.setTextSize(rescale(scales_font_size));
		// Zero line y: with min -2 and max 6 the ratio is 2 / 8 = 0.25, so y = 900 - 600 * 0.25 =
		// 750; the +15 drops the label baseline below the line.
		c.drawText("0",left + rescale(graph_left -20f),top + rescale(graph_bottom - graph_height*(-min_value / (max_value - min_value)) + 15f), paint);
		c.drawText("23",left + rescale(graph_right +30f),top + rescale(graph_bottom - graph_height*(-min_value / (max_value - min_value)) + 15f), paint);
	}

	public void setParams(int w, int h, float left_offset, float top_offset)
	{
		// Only width feeds rescale, so both axes scale by width / 1500 and the image aspect is
		// kept.
		width = w - 2 * left_offset;
		height = (int) (h - 2 * top_offset);

		left = (int) left_offset;
		top = (int) top_offset;

	}

	public float rescale(float i)
	{
		// For example, with width 750, rescale(900) = 750 * 900 / 1500 = 450.
		return width * i / original_width;
	}
	
	private void drawBar(int hour, float colheight, Canvas c)
	{
		// Each hour slot is 1290 / 24 = 53.75 wide, and 7 padding on each side leaves 39.75 drawn.
		// Bars stop 5 short of the zero line, and a value of exactly 0 draws nothing.
		if (colheight > 0) // height bar
			c.drawRect(left + rescale(graph_left + (hour * graph_width / currentUse.length) + graph_padding),
					top + rescale(graph_bottom - graph_height * (((colheight - min_value) / (max_value - min_value)))),
					left + rescale(graph_left + ((hour + 1) * graph_width / currentUse.length) - graph_padding),
					top + rescale(graph_bottom - (graph_height * (-min_value / (max_value - min_value))) - 5), currentPaint);
		
		if (colheight < 0) // depth bar
			c.drawRect(left + rescale((graph_left + (hour * graph_width / currentUse.length) + graph_padding)),
					top + rescale(graph_bottom - graph_height * (-min_value / (max_value - min_value)) + 5) ,
					left + rescale((graph_left + ((hour + 1) * graph_width / currentUse.length) - graph_padding)),
					top + rescale(graph_bottom - graph_height * ((colheight - min_value) / (max_value - min_value))), currentPaint);
	}

}
