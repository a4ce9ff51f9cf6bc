/*
 * Binds a list of DeviceCar records to list rows, inflating one device_cell layout per row and
 * reusing recycled rows through a DeviceCell holder kept in the view's tag. Each bind fills the
 * car name and plate fields, picks a colored status label from the last speed and the minutes
 * since the last move, and attaches a handler that opens SetTrackPeriodDialog for that device. The
 * constructor keeps a reference to the given list and does not copy it.
 */
package com.RalroFen.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.RalroFen.MainActivity;
import com.RalroFen.R;
import com.RalroFen.dialogs.SetTrackPeriodDialog;
import com.RalroFen.entities.DeviceCar;
import com.RalroFen.utils.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DeviceCellAdapter extends BaseAdapter {
private final List<DeviceCar> _items;
private final LayoutInflater _inflater;

    public DeviceCellAdapter(Context context,List<DeviceCar> items) {
	this._inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	this._items=items;
    }

    @Override
    public int getCount() {
	return _items.size();
    }

    @Override
    public Object getItem(int position) {
	return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
	// Ids are one-based, so position 0 gives id 1.
	return position+1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	final DeviceCar device=_items.get(position);

	DeviceCell cell=null;
	// A null convertView means no recycled row is available, so the layout is inflated and its
	// child views are looked up once and cached in the tag; a recycled row reuses that cached
	// holder instead.
	if(convertView==null) {
	    convertView=_inflater.inflate(R.layout.device_cell, null);
	    cell=new DeviceCell();

	    cell.carName=(TextView) convertView.findViewById(R.id.device_cell_name);
	    cell.carNumber=(TextView) convertView.findViewById(R.id.device_cell_number);
	    cell.carNickname=(TextView) convertView.findViewById(R.id.device_cell_nickname);
	    cell.carStatus=(TextView) convertView.findViewById(R.id.device_cell_status);
	    cell.trackButton=(ImageButton)convertView.findViewById(R.id.device_cell_track_button);

	    convertView.setTag(cell);
	}
	else {
	    cell=(DeviceCell)convertView.getTag();
	}
	cell.carName.setText(device.carMark+" ("+device.carYear+")");
	cell.carNumber.setText(device.spz);
	cell.carNickname.setText(device.spzPr);

	// f formats in UTC and f2 in the device's default zone, so the same instant printed by both
	// differs by the zone offset.
	SimpleDateFormat f=new SimpleDateFormat("dd.MM.yyyy HH:mm");
	f.setTimeZone(TimeZone.getTimeZone("UTC"));
	SimpleDateFormat f2=new SimpleDateFormat("dd.MM.yyyy HH:mm");
	Date now=new Date();
	// Default status is the last speed with one decimal in the default locale, on green; the
	// branches below may replace it.
	cell.carStatus.setText(String.format("%.1f",device.lastSpeed)+_inflater.getContext().getString(R.string.kmh));
	cell.carStatus.setBackgroundColor(0xFF009900);

	Date lastMoveDate=Utilities.returnDateFromJson(device.lastMove);
	String lastMove=f.format(lastMoveDate);
	String lastMoveStr=f2.format(lastMoveDate);

	// difference between the local time zone and UTC
	long offset=0;
	try {
	    // Both strings are parsed with the UTC formatter, so their difference is the local offset:
	    // in a UTC+2 zone the local string reads 14:00 where the UTC one reads 12:00, giving
	    // 7,200,000 ms. A parse failure leaves the offset at 0.
	    offset=f.parse(lastMoveStr).getTime()-f.parse(lastMove).getTime();
	} catch (ParseException e) {
	    e.printStackTrace();
	}
	long nowMil=now.getTime();
	long lastMov=lastMoveDate.getTime();
	// Whole minutes since the last move, shifted by the offset and truncated, so 599,999 ms gives
	// 9.
	int min=(int) ((nowMil+offset-lastMov)/60000);

	// Under 10 minutes only a zero speed changes the label, to stopped on yellow, and a moving car
	// keeps the green speed label. A value of exactly 10 matches neither branch.
	if(min<10) {
	    if(device.lastSpeed==0) {
		cell.carStatus.setText(R.string.status_stoped);
		cell.carStatus.setBackgroundColor(0xFFFFFF33);
	    }
	}
	// Over 10 minutes, a speed above 10 shows the no-zone status on red; otherwise the label shows
	// the parking text plus the UTC-formatted last move time on yellow.
	if(min>10) {
	    if(device.lastSpeed>10) {
		cell.carStatus.setText(R.string.status_nozone);
		cell.carStatus.setBackgroundColor(0xFFFF0000);
	    }
	    else {
		String status=_inflater.getContext().getString(R.string.info_window_park);
		status=status+"\n"+f.format(lastMoveDate);
		cell.carStatus.setText(status);
		cell.carStatus.setBackgroundColor(0xFFFFFF33);
	    }
	}
	// The listener is set on every bind, so a recycled row opens the dialog for its current
	// device, passing that device's guid under DeviceId.
	cell.trackButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    SetTrackPeriodDialog stpd=new SetTrackPeriodDialog();
		    Bundle b=new Bundle();
		    b.putLong("DeviceId", device.guid);
		    stpd.setArguments(b);
		    stpd.show(MainActivity.supportFragmentManager,"Track");
		}
	    });
	return convertView;
    }

    static class DeviceCell{
    TextView carName;
    TextView carNumber;
    TextView carNickname;
    TextView carStatus;
    ImageButton trackButton;
    }
}
