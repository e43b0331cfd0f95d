/*
 * Builds five picture buttons and five remark fields from parallel id arrays, numbering both by
 * slot. A button starts the camera app with a fixed output file for its slot. A remark field is
 * loaded from GlobalVars through get_remark and written back through set_remark on every edit.
 * Creating or resuming the fragment sets the stop-notification flag, and this fragment never
 * clears it.
 */
package nl.valberen.p1m_monitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.File;

/**
 * Five picture slots. Each button lets the camera app save picture1.jpg to picture5.jpg in the
 * root of external storage, where the e-mail tabs attach them; each remark is kept in GlobalVars
 * for the e-mail body.
 */
public class Fragment_7_take_picture extends SherlockFragment {

	private static final int[] picture_buttons = {R.id.bt_picture1, R.id.bt_picture2, R.id.bt_picture3,
			R.id.bt_picture4, R.id.bt_picture5};
	private static final int[] remark_fields = {R.id.et_remark1, R.id.et_remark2, R.id.et_remark3,
			R.id.et_remark4, R.id.et_remark5};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_7_take_picture, container, false);

		for (int i = 0; i < picture_buttons.length; i++) {
			// The slot is 1-based and final, so the listeners below capture this iteration's
			// value. picture_buttons and remark_fields must have the same length.
			final int slot = i + 1;

			Button button_picture = (Button) v.findViewById(picture_buttons[i]);
			button_picture.setText(getString(R.string.str_picture_body) + " " + slot);
			button_picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					take_picture(slot);
				}
			});

			EditText edit_remark = (EditText) v.findViewById(remark_fields[i]);
			edit_remark.setHint(getString(R.string.str_remark_body) + " " + slot);
			// The text is restored before the watcher is attached, so loading it does not call
			// set_remark.
			edit_remark.setText(get_remark(slot));
			edit_remark.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					set_remark(slot, s.toString());
				}
			});
		}

		// Like the e-mail tab, it holds typed input, so the activities that honour the flag stop
		// rebuilding the pages on each frame.
		GlobalVars.getInstance().set_stop_notyfication(true);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on each resume as well as on creation, so the flag is set again whenever this page
		// becomes active.
		GlobalVars.getInstance().set_stop_notyfication(true);
	}

	private void take_picture(int slot) {
		// Slot 3 writes picture3.jpg; a new capture for a slot targets the same file as the one
		// before.
		File file = new File(Environment.getExternalStorageDirectory(), "picture" + slot + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivity(intent);
	}

	private static String get_remark(int slot) {
		GlobalVars gl = GlobalVars.getInstance();
		// Any slot outside 1..4 falls to remark 5; the callers here only pass 1..5.
		switch (slot) {
			case 1: return gl.get_Remark1();
			case 2: return gl.get_Remark2();
			case 3: return gl.get_Remark3();
			case 4: return gl.get_Remark4();
			default: return gl.get_Remark5();
		}
	}

	private static void set_remark(int slot, String remark) {
		GlobalVars gl = GlobalVars.getInstance();
		switch (slot) {
			case 1: gl.set_Remark1(remark); break;
			case 2: gl.set_Remark2(remark); break;
			case 3: gl.set_Remark3(remark); break;
			case 4: gl.set_Remark4(remark); break;
			default: gl.set_Remark5(remark); break;
		}
	}
}
