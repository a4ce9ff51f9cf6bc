/*
 * ActiveAndroid row for one position report of a device: coordinates, altitude, speed, course, a
 * text timestamp and a validity flag, linked by deviceId.
 */
package com.RalroFen.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="Position")
public class Position extends Model {
	/**
	 * A repeated Guid replaces the earlier row.
	 */
	@Column(name="Guid", unique=true, onUniqueConflict=Column.ConflictAction.REPLACE)
	public long guid;
	@Column(name="DeviceId")
	public long deviceId;
	@Column(name="Longitude")
	public double longitude;
	@Column(name="Latitude")
	public double latitude;
	@Column(name="Altitude")
	public double altitude;
	@Column(name="Speed")
	public double speed;
	@Column(name="Course")
	public double course;
	@Column(name="Time")
	public String time;
	@Column(name="Valid")
	public boolean valid;
}
