/*
 * Supplies the rows of a list view from an ArrayList of test-result elements, one row per element
 * in list order. getView reuses the recycled row it is given, or inflates list_item_test_result
 * when there is none. It then copies the element's six strings into text views and picks colors
 * and visibility from the TC_res code. The result view gets one color pair. Subresult, voltage and
 * units get a second pair, which codes 10 and 20 change on their own.
 */
package nl.valberen.p1m_monitor;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class List_adapter_TEST extends BaseAdapter {

	/**
	 * Kept by reference, so getCount and getView see elements later added to or removed from the
	 * same list object.
	 */
	private ArrayList<Type_class_TEST_list_elements> _data;
    /**
     * Used only to obtain the layout inflater when no recycled row is supplied.
     */
    Context _c;
        
    List_adapter_TEST (ArrayList<Type_class_TEST_list_elements> data, Context c){
        _data=data;
        _c = c;
    }
 
    @Override
    public int getCount() {
        return _data.size();
    }
 
    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an element's id changes if the list is reordered.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
             
        
        // The first pair paints only the result view and the second paints subresult, voltage and
        // units; both start as gray text on a fully transparent background (alpha 00).
        int text_color=0xFF696969;				// set the default color-scheme
        int backg_color=0x00FFFFFF;
        int text_color2=0xFF696969;				// set the default color-scheme
        int backg_color2=0x00FFFFFF;
        
        // convertView is null when the list has no recycled row to offer; inflating with a null
        // parent attaches the new row to nothing.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            v = vi.inflate(R.layout.list_item_test_result, null);
        }
             
        TextView tv_Test_name = (TextView)v.findViewById(R.id.it_Test_name);
        TextView tv_Test_result = (TextView)v.findViewById(R.id.it_Tets_result);
        TextView tv_Test_subresults = (TextView)v.findViewById(R.id.it_Subtest_result);
        TextView tv_Test_voltage = (TextView)v.findViewById(R.id.it_Test_voltage);
        TextView tv_Test_current = (TextView)v.findViewById(R.id.it_Test_current);
        TextView tv_Test_units = (TextView)v.findViewById(R.id.it_units);
        LinearLayout lv_Test_name = (LinearLayout)v.findViewById(R.id.lv_Test_name);

        // Throws IndexOutOfBoundsException for a position outside the list; the list view asks
        // only for positions below getCount.
        Type_class_TEST_list_elements in_data =_data.get(position);
 
        tv_Test_name.setText(in_data.TC_name);
        tv_Test_result.setText(in_data.TC_result_str);
        tv_Test_voltage.setText(in_data.TC_voltage_str);
        tv_Test_current.setText(in_data.TC_current_str);
        tv_Test_units.setText(in_data.TC_units_str);
        tv_Test_subresults.setText(in_data.TC_subresult_str);
      
        
        
        /* Check the background and foreground color */
        if (in_data.TC_res==0) {backg_color=0x00FFFFFF;text_color=0xFF696969;backg_color2=0x00FFFFFF;text_color2=0xFF696969;}	    
        // Codes 1, 2 and 3 set both pairs alike, e.g. TC_res 1 gives yellow text on green in the
        // result, subresult, voltage and units views; any code not listed keeps the defaults.
        if (in_data.TC_res==1) {backg_color=0xFF53A205;text_color=0xFFFFFF00;backg_color2=0xFF53A205;text_color2=0xFFFFFF00;}
        if (in_data.TC_res==2) {backg_color=0xFF8B0000;text_color=0xFFFFFF00;backg_color2=0xFF8B0000;text_color2=0xFFFFFF00;}
        if (in_data.TC_res==3) {backg_color=0xFFFFD700;text_color=0xFF696969;backg_color2=0xFFFFD700;text_color2=0xFF696969;}        
        // Codes 10 and 20 change only the second pair, so the result view stays gray on
        // transparent while the detail fields turn dark with yellow text.
        if (in_data.TC_res==10) {backg_color2=0xFF001A00;text_color2=0xFFFFFF00;}        
        if (in_data.TC_res==20) {backg_color2=0xFF330014;text_color2=0xFFFFFF00;}        
        
        // fill in the textview's with TEXT and COLORS:
        tv_Test_result.setTextColor(text_color);
        tv_Test_result.setBackgroundColor(backg_color);
        
        // with TC_res 990 or 0, only the subresult is shown
        if ( (in_data.TC_res==990) || (in_data.TC_res==0) ) {
        	// Codes 990 and 0 leave only name, result and subresult visible, with the subresult
        	// text at 14 sp.
        	tv_Test_subresults.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        	tv_Test_units.setVisibility(View.GONE);
            tv_Test_current.setVisibility(View.GONE);
            tv_Test_voltage.setVisibility(View.GONE);
        } else {
        	// a recycled row may have hidden them for an earlier item
        	tv_Test_units.setVisibility(View.VISIBLE);
            tv_Test_current.setVisibility(View.VISIBLE);
            tv_Test_voltage.setVisibility(View.VISIBLE);
        }
        
        // The current view is shown or hidden with the others, but no color is set on it here.
        tv_Test_subresults.setTextColor(text_color2);
        tv_Test_subresults.setBackgroundColor(backg_color2);
        tv_Test_voltage.setTextColor(text_color2);
        tv_Test_voltage.setBackgroundColor(backg_color2);
        tv_Test_units.setTextColor(text_color2);
        tv_Test_units.setBackgroundColor(backg_color2);
        
        // Reset to left first so a recycled row that was right-aligned does not keep it; e.g.
        // TC_res 10 or 20 right-aligns the name, while 3 or 990 leaves it left.
        lv_Test_name.setGravity(Gravity.LEFT);
        if (in_data.TC_res > 9 && in_data.TC_res<90) {
        	//Right align the name if TC_res between 10 and 89
        	lv_Test_name.setGravity(Gravity.RIGHT);
        }

        return v;
    }
    
    
}
