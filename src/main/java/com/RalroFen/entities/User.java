package com.RalroFen.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid row holding a user's id, login, password and token; a repeated Guid replaces the
 * existing row.
 */
@Table(name="User")
public class User extends Model {
	@Column(name="UserId")
	public long userId;
	@Column(name="Guid", unique=true, onUniqueConflict=Column.ConflictAction.REPLACE)
	public long guid;
	@Column(name="Login")
	public String login;
	@Column(name="Password")
	public String password;
	@Column(name="Token")
	public String token;
}
