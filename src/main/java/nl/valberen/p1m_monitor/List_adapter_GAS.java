/*
 * Turns a list of gas readings into rows that show name, value, unit and timestamp. getView reuses
 * a recycled row when given one and fills its four text views from the element at that position.
 * It then resets the value's size, alignment and colours to match the name, shrinks long values
 * and greys three fixed marker texts. The adapter keeps the caller's list reference and indexes it
 * directly.
 */
package nl.valberen.p1m_monitor;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class List_adapter_GAS extends BaseAdapter {
	    private ArrayList<Type_class_GAS_list_elements> _data;
	    Context _c;

	    List_adapter_GAS (ArrayList<Type_class_GAS_list_elements> data, Context c){
		    _data = data;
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
		// The id is just the position, so it moves with any insertion or removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		// A layout is inflated only when no recycled view is passed in. A recycled row gets the
		// layout's text size and colours back below before the checks for this value.
		if (v==null) {
			LayoutInflater layoutInflater = (LayoutInflater)_c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = layoutInflater.inflate(R.layout.list_item_gas, null);
		}
		TextView tv_Field_name = v.findViewById(R.id.it_Field_name);
		TextView tv_Field_value = v.findViewById(R.id.it_Field_value);
		TextView tv_Field_units = v.findViewById(R.id.it_Field_units);
		TextView tv_Field_timestamp = v.findViewById(R.id.it_Time_stamp);
		
		Type_class_GAS_list_elements in_data = _data.get(position);
        
		tv_Field_name.setText(in_data.Field_name);
		tv_Field_timestamp.setText(in_data.Filed_timestamp);

		tv_Field_value.setGravity(Gravity.RIGHT);
		// The pixel unit copies the name's size exactly, so the value starts at the same size as
		// the name.
		tv_Field_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_Field_name.getTextSize());
		tv_Field_value.setTextColor(tv_Field_name.getTextColors());
		// The timestamp's colour is reset too, because the first marker check below may have
		// greyed it on a recycled row.
		tv_Field_timestamp.setTextColor(tv_Field_name.getTextColors());

		// A 25 character value drops to size 20 in scaled pixels, the unit of the one-argument
		// setTextSize. A 45 character value passes both checks and ends at size 12, left-aligned.
		// Field_value must not be null, since its length is read.
		if (in_data.Field_value.length() >= 20) {
			tv_Field_value.setTextSize(20);
		}
		
		if (in_data.Field_value.length() >= 40) {
			tv_Field_value.setTextSize(12);
			tv_Field_value.setGravity(Gravity.LEFT);
		}

		
		// Only the capitalised marker also greys the timestamp, while the other two grey the value
		// alone. All three matches are exact and case-sensitive.
		if (in_data.Field_value.equals("Not found")) {
			int myColor = 0xFF505050;
			tv_Field_value.setTextColor(myColor);
			tv_Field_timestamp.setTextColor(myColor);
		}
		
		if (in_data.Field_value.equals("not found")) {
			int myColor = 0xFF505050;
			tv_Field_value.setTextColor(myColor);
		}
		
		if (in_data.Field_value.equals("niet gevonden")) {
			int myColor = 0xFF505050;
			tv_Field_value.setTextColor(myColor);
		}
		
		tv_Field_value.setText(in_data.Field_value);
		tv_Field_units.setText(in_data.Field_units);
		
		return v;
	}
}
