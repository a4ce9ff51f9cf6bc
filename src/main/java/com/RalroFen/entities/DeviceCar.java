/*
 * ActiveAndroid model for the DeviceCar table, holding a device's account and sub-user links, its
 * latest position id, speed, coordinates, course and odometer, plus car details.
 */
package com.RalroFen.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="DeviceCar")
public class DeviceCar extends Model {
	@Column(name="AccountId")
	public String accountId;
	/**
	 * Because Guid is unique with REPLACE, saving a row whose Guid already exists replaces the
	 * stored row instead of adding a duplicate.
	 */
	@Column(name="Guid", unique=true, onUniqueConflict=Column.ConflictAction.REPLACE)
	public long guid;
	@Column(name="LatestPositionId")
	public long latestPositionId;
	@Column(name="LastSpeed")
	public double lastSpeed;
	@Column(name="Lat")
	public double lat;
	@Column(name="Lng")
	public double lng;
	@Column(name="Course")
	public int course;
	@Column(name="Odo")
	public double odo;
	@Column(name="Spz")
	public String spz;
	@Column(name="SpzPr")
	public String spzPr;
	@Column(name="Name")
	public String name;
	@Column(name="LastMove")
	public String lastMove;
	@Column(name="SubUserId")
	public String subUserId;
	@Column(name="CarMark")
	public String carMark;
	@Column(name="Model")
	public String model;
	@Column(name="CarYear")
	public int carYear;
	@Column(name="UniqueId")
	public String uniqueId;
}
