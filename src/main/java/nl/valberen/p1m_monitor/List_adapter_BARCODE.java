/*
 * Binds each Type_class_BARCODE_list_elements in the constructor's list to one list_item_barcode
 * row, reusing a recycled row view when the list view passes one. The list is held, not copied, so
 * the row count follows later changes to it.
 */
package nl.valberen.p1m_monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for barcode list rows showing name and value.
 */
public class List_adapter_BARCODE extends BaseAdapter {
	    private ArrayList<Type_class_BARCODE_list_elements> _data;
	    Context _c;

	    List_adapter_BARCODE (ArrayList<Type_class_BARCODE_list_elements> data, Context c){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		// Only a fresh row is inflated; a recycled one keeps its views and just gets new text
		// below.
		if (v==null) {
			LayoutInflater layoutInflater = (LayoutInflater)_c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = layoutInflater.inflate(R.layout.list_item_barcode, null);
		}
		TextView tv_BARCODE_name = v.findViewById(R.id.it_BARCODE_name);
		TextView tv_BARCODE_value = v.findViewById(R.id.it_BARCODE_value);
		
		Type_class_BARCODE_list_elements in_data = _data.get(position);
        
		tv_BARCODE_name.setText(in_data.BARCODE_name);
		tv_BARCODE_value.setText(in_data.BARCODE_value);
		
		return v;
	}
}
