/*
 * Binds each Type_class_BT_devices in the caller's list to a list_item_bt_device row: icon, name,
 * address and paired text. Activity_List_BT_devices passes its BT_list and its onListItemClick
 * reads the same list by position, so positions here must match it. getItemId is simply the
 * position.
 */
package nl.valberen.p1m_monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for device list rows showing icon, name, address and paired state.
 */
public class List_adapter_BT extends BaseAdapter {
	    private ArrayList<Type_class_BT_devices> _data;
	    Context _c;

	    List_adapter_BT (ArrayList<Type_class_BT_devices> data, Context c){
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
		
		// Inflation happens only without a recycled view. Every field is then reset from the data,
		// so nothing is left over from the row's earlier use.
		if (v==null) {
			LayoutInflater layoutInflater = (LayoutInflater)_c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = layoutInflater.inflate(R.layout.list_item_bt_device, null);
		}
		ImageView iv_BT_icon = v.findViewById(R.id.it_BT_icon);
		TextView tv_BT_name = v.findViewById(R.id.it_BT_name);
		TextView tv_BT_address = v.findViewById(R.id.it_BT_address);
		TextView tv_BT_paired = v.findViewById(R.id.it_BT_paired);
		
		Type_class_BT_devices in_data = _data.get(position);
        
		iv_BT_icon.setImageResource(in_data.icon);
		tv_BT_name.setText(in_data.BT_name);
		tv_BT_address.setText(in_data.BT_address);
		tv_BT_paired.setText(in_data.BT_paired);
		
		return v;
	}
}
