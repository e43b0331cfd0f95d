/*
 * Shows six custom drawing views, each half the screen wide, sized once when the view is built and
 * refilled from the shared meter record each time the fragment resumes. onCreateView finds each
 * view, gives it a box half the screen width wide and 0.806 of that high, passes the same size and
 * a scaled padding to its setParams, and asks it to redraw. onResume then reads the record held by
 * the GlobalVars singleton, copies the timestamp, present power, summed registers and temperature
 * into public fields of three views, and invalidates all six. onCreateView must have run first,
 * because onResume writes through the view fields it sets.
 */
package nl.valberen.p1m_monitor;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

@SuppressLint("DefaultLocale") public class Fragment_9_graph_overview extends SherlockFragment {
	
	public ArrayList<Type_class_OBIS_list_elements> Overview_list;
	public ListView OverviewListView;
	public Type_class_OBIS_list_elements data_record;
	public Draw_circle_graph dv_ele_graph;
	public Draw_bar dv_energy;
	public Draw_prognose dv_prognose;
	public TextView tv_simulation;
	public Draw_temperature dv_temperature;
	public Draw_today_graph dv_today;
	public Draw_week_graph dv_week;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View v = inflater.inflate(R.layout.fragment_9_graph_overview, container, false);
    	
        // Size comes from the system display metrics, so it reflects the whole display, not the
        // space this fragment's container gets.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        
        int heightPixels = metrics.heightPixels;
        int widhtPixels = metrics.widthPixels;
        
        tv_simulation = v.findViewById(R.id.tv_simulation);
        // The simulation label is hidden on every new view, and nothing in this class shows it
        // again.
        tv_simulation.setVisibility(View.GONE);

        dv_energy = v.findViewById(R.id.iv_energy1);
        // The width is halved in integer arithmetic before the 0.806 factor is applied. A 1080
        // pixel wide screen gives a 540 by 435 box (540 * 0.806 = 435.24, cut to 435), and the
        // same numbers recur for each view below.
        dv_energy.setLayoutParams(new LinearLayout.LayoutParams(widhtPixels/2,(int)(widhtPixels/2*0.806)));
        // setParams gets the same width and height, plus the view's left padding for both axes,
        // with the second value scaled by the same 0.806 ratio. A padding of 20 gives 20 and
        // 16.12.
        dv_energy.setParams(widhtPixels/2,(int)(widhtPixels/2*0.806),(float)dv_energy.getPaddingLeft(),(float)(dv_energy.getPaddingLeft()*0.806));
        dv_energy.invalidate();

        dv_ele_graph = v.findViewById(R.id.iv_ele_graph);
        dv_ele_graph.setLayoutParams(new LinearLayout.LayoutParams(widhtPixels/2,(int)(widhtPixels/2*0.806)));
        dv_ele_graph.setParams(widhtPixels/2,(int)(widhtPixels/2*0.806),(float)dv_ele_graph.getPaddingLeft(),(float)(dv_ele_graph.getPaddingLeft()*0.806));
        dv_ele_graph.invalidate();

        dv_prognose = v.findViewById(R.id.iv_prognose1);
        dv_prognose.setLayoutParams(new LinearLayout.LayoutParams(widhtPixels/2,(int)(widhtPixels/2*0.806)));
        dv_prognose.setParams(widhtPixels/2,(int)(widhtPixels/2*0.806),(float)dv_prognose.getPaddingLeft(),(float)(dv_prognose.getPaddingLeft()*0.806));
        dv_prognose.invalidate();

        dv_today = v.findViewById(R.id.iv_today1);
        dv_today.setLayoutParams(new LinearLayout.LayoutParams(widhtPixels/2,(int)(widhtPixels/2*0.806)));
        dv_today.setParams(widhtPixels/2,(int)(widhtPixels/2*0.806),(float)dv_today.getPaddingLeft(),(float)(dv_today.getPaddingLeft()*0.806));
        dv_today.invalidate();

        dv_week = v.findViewById(R.id.iv_week1);
        dv_week.setLayoutParams(new LinearLayout.LayoutParams(widhtPixels/2,(int)(widhtPixels/2*0.806)));
        dv_week.setParams(widhtPixels/2,(int)(widhtPixels/2*0.806),(float)dv_week.getPaddingLeft(),(float)(dv_week.getPaddingLeft()*0.806));
        dv_week.invalidate();

        dv_temperature = v.findViewById(R.id.iv_temp1);
        dv_temperature.setLayoutParams(new LinearLayout.LayoutParams(widhtPixels/2,(int)(widhtPixels/2*0.806)));
        dv_temperature.setParams(widhtPixels/2,(int)(widhtPixels/2*0.806),(float)dv_temperature.getPaddingLeft(),(float)(dv_temperature.getPaddingLeft()*0.806));
        dv_temperature.invalidate();

        return v;
    }


    @Override public void onResume() {
        super.onResume();

		sm_data_parser.SM_data_record	gSM_data_record;
    	
		// The record's fields are dereferenced directly, so a record must be stored, for example
		// by init_gSM_data_record, before this fragment resumes.
		gSM_data_record = GlobalVars.getInstance().get_gSM_data_record();
		
		// Resuming clears the stop_notyfication flag in the shared singleton.
		GlobalVars.getInstance().set_stop_notyfication(false);
		
		String data_string;
		
		data_string = gSM_data_record.P1_output_version;
    	// data_record is rebuilt on every resume from the protocol version under the fixed OBIS
    	// name, and it is kept only in this field.
    	data_record = new Type_class_OBIS_list_elements();	
    	data_record.setIcon(R.drawable.ic_none); 
    	data_record.set_OBIS_name("1-3:0.2");
    	data_record.set_Field_name(getString(R.string.P1_protocol_generation));
    	data_record.set_Field_value(data_string);
    	
        dv_energy.time_stamp = gSM_data_record.P1_message_time_stamp;
    	
    	// Each power value is multiplied by 1000 and truncated toward zero, so 1.5 becomes 1500,
    	// while 0.0004 becomes 0.
    	int ele_usage = (int) (gSM_data_record.Actual_Ele_power_to_client*1000);
    	int ele_production = (int) (gSM_data_record.Actual_Ele_power_by_client*1000);
    	
    	// One signed value drives the bar: positive for usage, otherwise the negated production.
    	// Usage 0 with production 0.25 gives -250, and usage 1.5 gives 1500 whatever the
    	// production is.
    	if (ele_usage > 0) 
    		dv_energy.ele_usage = ele_usage;
    	else 
    		dv_energy.ele_usage = -ele_production;
    	
    	dv_energy.invalidate();
    	
    	// The circle graph gets the sum of the t1 and t2 registers for each direction.
    	dv_ele_graph.register_plus = gSM_data_record.Ele_delivered_to_client_t1 + gSM_data_record.Ele_delivered_to_client_t2; 
    	dv_ele_graph.register_minus = gSM_data_record.Ele_delivered_by_client_t1 + gSM_data_record.Ele_delivered_by_client_t2;
    	dv_ele_graph.invalidate();
    	
    	dv_temperature.temperature = gSM_data_record.Temperature;
    	dv_temperature.invalidate();

    	// These three views get no new data here and are only asked to redraw.
    	dv_prognose.invalidate();
    	dv_today.invalidate();
    	dv_week.invalidate();
    	}
    

}
