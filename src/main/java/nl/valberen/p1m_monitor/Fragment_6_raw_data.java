/*
 * Shows the record's Pure_P1 text in a single text view. The text is set when the view is created
 * and again on every resume, so returning to the screen shows the latest shared record. The
 * simulation label is shown once a resume finds fake data active.
 */
package nl.valberen.p1m_monitor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

@SuppressLint("DefaultLocale")
public class Fragment_6_raw_data extends SherlockFragment {

    public TextView tv1;

    public TextView tv_simulation;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_6_raw_data, container, false);
        tv1 = (TextView) view.findViewById(R.id.tv_raw_data);


        tv_simulation = (TextView) view.findViewById(R.id.tv_simulation);
        tv_simulation.setVisibility(View.GONE);
        boolean fake_data = GlobalVars.getInstance().get_Fake_data();
        if(fake_data == false) {
            GlobalVars.getInstance().set_stop_notyfication(false);
        }


        GlobalVars gl = GlobalVars.getInstance();
        sm_data_parser.SM_data_record gSM_data_record = gl.get_gSM_data_record();
        // The text is read from the GlobalVars record at creation time. onResume reads it again,
        // so a record replaced in between is picked up.
        tv1.setText(gSM_data_record.Pure_P1);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalVars gl = GlobalVars.getInstance();
        sm_data_parser.SM_data_record gSM_data_record = gl.get_gSM_data_record();
        boolean fake_data = gl.get_Fake_data();
        if(fake_data == false) gl.set_stop_notyfication(false);
        // The label is only made visible here. A newly inflated view starts with it hidden again.
        if(fake_data == true)  tv_simulation.setVisibility(View.VISIBLE);


        tv1.setText(gSM_data_record.Pure_P1);

    }
}
