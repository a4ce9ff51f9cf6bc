/*
 * ActiveAndroid row for one track point of a device, holding only coordinates; a repeated Guid
 * replaces the stored row.
 */
package com.RalroFen.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="Track")
public class Track extends Model {
	@Column(name="Guid", unique=true, onUniqueConflict=Column.ConflictAction.REPLACE)
	public long guid;
	@Column(name="DeviceId")
	public long deviceId;
	@Column(name="Longitude")
	public double longitude;
	@Column(name="Latitude")
	public double latitude;
}
