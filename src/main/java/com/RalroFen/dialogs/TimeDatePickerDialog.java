/*
 * A modal dialog with a date picker and a 24-hour time picker, both starting at the current local
 * time. Change listeners copy each edit into the my* fields, and OK builds a minute-precision Date
 * from them. That Date and its text go into SetTrackPeriodDialog's static from or to bound, chosen
 * by the constructor's type. It relies on those static fields already being set by a created
 * SetTrackPeriodDialog view.
 */
package com.RalroFen.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.RalroFen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeDatePickerDialog extends Dialog implements View.OnClickListener {
	/**
	 * 1 selects the from bound and 2 the to bound; any other value writes nothing, but OK still
	 * closes the dialog.
	 */
	private int _type;
	private DatePicker datepicker;
	private TimePicker timepicker;
	private Button btnOk;
	int myYear = 2014;
	/**
	 * Months are zero-based here, as in Time.month and DatePicker; onCreate replaces all these
	 * starting values with the current time.
	 */
	int myMonth = 5;
	int myDay = 26;
	int myHour = 12;
	int myMinute = 00;

	public TimeDatePickerDialog(Context context, int type) {
		super(context);
		
		_type = type;
	}
	
	@Override
	public void onBackPressed() {
		// setCancelable(false) stops the default back handling from closing the dialog, so dismiss
		// is called here explicitly; backing out writes no value.
		dismiss();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.datetime_dialog);
	    setTitle(R.string.datetime_dialog_title);
	    setCancelable(false);
	    setCanceledOnTouchOutside(false);
	    
		datepicker = (DatePicker)findViewById(R.id.datetime_dialog_datepicker);
		timepicker = (TimePicker)findViewById(R.id.datetime_dialog_timepicker);
		
		btnOk = (Button)findViewById(R.id.datetime_dialog_btnOk);
		btnOk.setOnClickListener(this);
        

		Time time = new Time();
	    time.setToNow();
	    
	    // Seeding from now means pressing OK without touching the pickers returns the current
	    // minute.
	    myYear = time.year;
	    myMonth = time.month;
	    myDay = time.monthDay;
	    myHour = time.hour;
	    myMinute = time.minute;
        
		timepicker.setIs24HourView(true);
		timepicker.setCurrentHour(myHour);
		timepicker.setCurrentMinute(myMinute);
		timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker arg0, int hour, int minute) {
				myHour = hour;
				myMinute = minute;
			}
			
		});
		
        // инициализация DatePicker
		datepicker.init(time.year, time.month, time.monthDay,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker arg0, int year,
							int month, int day) {
						myYear = year;
						myMonth = month;
						myDay = day;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.datetime_dialog_btnOk:
			Time time = new Time();
		    time.setToNow();
		    
		    // Arguments are second, minute, hour, day, zero-based month, year; seconds are forced
		    // to 0.
		    time.set(0, myMinute, myHour, myDay, myMonth, myYear);
			
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy' 'HH:mm");
			try {
				// Same text round trip as SetTrackPeriodDialog, e.g. 3 March 2014 09:05 becomes
				// "03.03.2014 09:05" and parses back to that minute.
				Date date = format.parse(time.format("%d.%m.%Y %H:%M"));
				
				switch (_type) {
				case 1:
					SetTrackPeriodDialog.from = date;
					SetTrackPeriodDialog.fromDateEdit.setText(time.format("%d.%m.%Y %H:%M"));
					break;
				case 2:
					SetTrackPeriodDialog.to = date;
					SetTrackPeriodDialog.toDateEdit.setText(time.format("%d.%m.%Y %H:%M"));
					break;
				default:
					break;
				}
				
				
			} catch (ParseException e) {
				// If parsing fails, no bound is written, but the dialog is still dismissed below.
				e.printStackTrace();
			}
			
			dismiss();

			break;
		}
	}
}
