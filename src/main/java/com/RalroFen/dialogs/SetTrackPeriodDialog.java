/*
 * Lets the user choose a start and end date-time for one device's track and, if the range passes
 * its checks, has the map fragment load that track. onCreateView seeds both bounds with the
 * current minute and routes the two picker buttons and OK/Cancel to onClick. The bounds and their
 * text fields are static so that TimeDatePickerDialog, opened by the picker buttons, can write the
 * chosen value straight back into them; this needs onCreateView to have run first.
 */
package com.RalroFen.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.RalroFen.MainActivity;
import com.RalroFen.R;
import com.RalroFen.fragments.GoogleMapFragment;
import com.RalroFen.utils.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("ValidFragment")
public class SetTrackPeriodDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * Static so TimeDatePickerDialog of type 1 can update it; toDateEdit is used the same way by
	 * type 2.
	 */
	public static EditText fromDateEdit;
	public static EditText toDateEdit;
	private long deviceId;
	/**
	 * Minute-precision bounds that the OK button compares and sends; type 1 pickers overwrite
	 * from, type 2 pickers overwrite to.
	 */
	public static Date from;
	public static Date to;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getString(R.string.period_dialog_title));
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		
		// The caller must attach an arguments Bundle; if the "DeviceId" key is missing, getLong
		// returns 0.
		deviceId = getArguments().getLong("DeviceId");
		View v = inflater.inflate(R.layout.set_track_period_dialog, null);
		
		Time time = new Time();
	    time.setToNow();
	    
	    // Formatting the current Time as text and parsing it back with the matching pattern drops
	    // the seconds, so from and to start equal, e.g. "26.05.2014 12:00".
	    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy' 'HH:mm");
		try {
			from = format.parse(time.format("%d.%m.%Y %H:%M"));
			to = format.parse(time.format("%d.%m.%Y %H:%M"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		fromDateEdit = (EditText)v.findViewById(R.id.set_track_period_dialog_from);
		// Uses the same pattern as the parse above, so the shown text matches the stored Date.
		fromDateEdit.setText(time.format("%d.%m.%Y %H:%M"));
		toDateEdit = (EditText)v.findViewById(R.id.set_track_period_dialog_to);
		toDateEdit.setText(time.format("%d.%m.%Y %H:%M"));
		
		ImageButton dateButton1 = (ImageButton)v.findViewById(R.id.set_track_period_dialog_date_button1);
		dateButton1.setOnClickListener(this);
		
		ImageButton dateButton2 = (ImageButton)v.findViewById(R.id.set_track_period_dialog_date_button2);
		dateButton2.setOnClickListener(this);

		Button okButton = (Button)v.findViewById(R.id.set_track_period_dialog_ok_button);
		okButton.setOnClickListener(this);
		
		Button cancelButton = (Button)v.findViewById(R.id.set_track_period_dialog_cancel_button);
		cancelButton.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_track_period_dialog_date_button1:
			// Type 1 makes the picker write its result into from and fromDateEdit; type 2 below
			// writes to and toDateEdit.
			TimeDatePickerDialog tdpd1 = new TimeDatePickerDialog(getActivity(), 1);
		    tdpd1.show();
			break;

		case R.id.set_track_period_dialog_date_button2:
			TimeDatePickerDialog tdpd2 = new TimeDatePickerDialog(getActivity(), 2);
		    tdpd2.show();
			break;
			
		case R.id.set_track_period_dialog_ok_button:
			// before is strict, so a range whose start equals its end is accepted.
			if (to.before(from)) {
				new AlertDialog.Builder(getActivity())
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(R.string.alert_dialog_attention)
		        .setMessage(R.string.alert_dialog_attention_text_date)
		        .setNegativeButton(R.string.ok_button, null)
		        .show();
				// Leaving the switch without dismiss keeps this dialog open so the user can
				// correct the dates.
				break;
			}
			
			// the requested track period may not exceed seven days
			long timedif = to.getTime() - from.getTime();
			// The limit is 7 * 86,400,000 = 604,800,000 ms, so a range of exactly seven days
			// passes and seven days plus one minute is rejected.
			if (timedif > 7L * 1000 * 60 * 60 * 24) {
				new AlertDialog.Builder(getActivity())
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(R.string.alert_dialog_attention)
		        .setMessage(R.string.alert_dialog_attention_text_track)
		        .setNegativeButton(R.string.ok_button, null)
		        .show();
				break;
			}
			
			MainActivity.mDrawerLayout.closeDrawers();
			// Assumes the fragment in R.id.container is a GoogleMapFragment; any other fragment
			// there makes this cast throw.
			GoogleMapFragment mapFragment = (GoogleMapFragment)MainActivity.supportFragmentManager.findFragmentById(R.id.container);
			mapFragment.getActivity().invalidateOptionsMenu();
			// Both bounds go through Utilities.returnJsonFromDate before the request for this
			// dialog's deviceId.
			mapFragment.loadTrack(deviceId, Utilities.returnJsonFromDate(from), Utilities.returnJsonFromDate(to));
			
			// The dialog is dismissed only after the load has been requested; Cancel closes it
			// without loading.
			dismiss();
			break;
			
		case R.id.set_track_period_dialog_cancel_button:
			dismiss();
			break;

		default:
			break;
		}
	}
	
	@Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

	@Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
