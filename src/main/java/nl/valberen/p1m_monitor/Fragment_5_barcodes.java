/*
 * Lists four barcode values from the shared parsed meter record, one row each. onCreateView
 * creates an empty list and hands it to the list adapter. onResume then empties that same list and
 * adds the four rows again from the GlobalVars record, so the rows follow the record as it was at
 * each resume. onCreateView must run before onResume, because it creates the list and the
 * simulation label used there.
 */
package nl.valberen.p1m_monitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

public class Fragment_5_barcodes extends SherlockFragment {


    /**
     * This is the list given to the adapter. It is refilled in place rather than replaced, so the
     * adapter keeps the same instance.
     */
    public ArrayList<Type_class_BARCODE_list_elements> Barcode_list;
    public ListView BarcodeListView;
    public Type_class_BARCODE_list_elements data_record;

    public TextView tv_simulation;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_5_barcodes, container, false);
        Barcode_list = new ArrayList<Type_class_BARCODE_list_elements>();


        BarcodeListView = (ListView) view.findViewById(R.id.f5_lv_water);

        //set adapter to view
        BarcodeListView.setAdapter(new List_adapter_BARCODE(Barcode_list, getActivity()));


        tv_simulation = (TextView) view.findViewById(R.id.tv_simulation);
        tv_simulation.setVisibility(View.GONE);
        // With live data, the shared stop-notification flag is cleared. The simulation label stays
        // hidden until onResume sees fake data.
        boolean fake_data = GlobalVars.getInstance().get_Fake_data();
        if(fake_data == false) {
            GlobalVars.getInstance().set_stop_notyfication(false);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalVars gl = GlobalVars.getInstance();
        sm_data_parser.SM_data_record gSM_data_record = gl.get_gSM_data_record();
        boolean fake_data = gl.get_Fake_data();
        if(fake_data == false) gl.set_stop_notyfication(false);
        // The label is only ever made visible here. A view inflated anew starts with it hidden
        // again.
        if(fake_data == true)  tv_simulation.setVisibility(View.VISIBLE);

        // rebuild the list so repeated resumes do not duplicate rows
        Barcode_list.clear();

        //setting any data

        data_record = new Type_class_BARCODE_list_elements();

        // Row names are fixed English strings. Values come straight from Barcode1 to Barcode4, in
        // that order.
        data_record.set_BARCODE_name("Barcode 1");
        data_record.set_BARCODE_value(gSM_data_record.Barcode1);

        Barcode_list.add(data_record);

        data_record = new Type_class_BARCODE_list_elements();

        data_record.set_BARCODE_name("Barcode 2");
        data_record.set_BARCODE_value(gSM_data_record.Barcode2);

        Barcode_list.add(data_record);

        data_record = new Type_class_BARCODE_list_elements();

        data_record.set_BARCODE_name("Barcode 3");
        data_record.set_BARCODE_value(gSM_data_record.Barcode3);

        Barcode_list.add(data_record);

        data_record = new Type_class_BARCODE_list_elements();

        data_record.set_BARCODE_name("Barcode 4");
        data_record.set_BARCODE_value(gSM_data_record.Barcode4);

        Barcode_list.add(data_record);
    }
}
