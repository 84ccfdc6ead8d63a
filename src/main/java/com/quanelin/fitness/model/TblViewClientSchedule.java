/*
 * Represents one entry in a client's schedule as private strings: class name and status, date, two
 * times, trainer, description, an action, unregister text and flag, and a connect value. The
 * eleven-argument constructor fills all of these. The three lower-case fields diffgrId,
 * msdataRowOrder and diffgrHasChanges are left null, and only their setters give them values.
 * Every field has both a getter and a setter, and none converts or checks its value. The class
 * does not implement Serializable.
 */
package com.quanelin.fitness.model;

public class TblViewClientSchedule {

	public String getScheduleTime() {
		return ScheduleTime;
	}

	private String diffgrId;
	private String msdataRowOrder;
	private String diffgrHasChanges;

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public void setScheduleTime(String scheduleTime) {
		ScheduleTime = scheduleTime;
	}

	/**
	 * The unregister flag is text, so callers must compare its string value. Only the constructor
	 * or this setter gives it a value.
	 */
	public String getIsUnregister() {
		return IsUnregister;
	}

	public void setIsUnregister(String isUnregister) {
		IsUnregister = isUnregister;
	}

	public String getAction() {
		return Action;
	}

	public void setAction(String action) {
		Action = action;
	}

	public String getUnregisterText() {
		return UnregisterText;
	}

	public void setUnregisterText(String unregisterText) {
		UnregisterText = unregisterText;
	}

	public String getClassStatus() {
		return ClassStatus;
	}

	public void setClassStatus(String classStatus) {
		ClassStatus = classStatus;
	}

	public String getConnect() {
		return Connect;
	}

	public void setConnect(String connect) {
		Connect = connect;
	}

	/**
	 * All eleven parameters are Strings. The order is status, time, date, trainer, description,
	 * unregister text, schedule time, unregister flag, action, class name, then connect.
	 * Reordering them still compiles, so a swap would only show up as wrong data at run time.
	 */
	public TblViewClientSchedule(String classStatus, String time, String date,
			String trainer, String description, String unregisterText,
			String scheduleTime, String isUnregister, String action,
			String className, String connect) {
		ClassStatus = classStatus;
		Time = time;
		Date = date;
		Trainer = trainer;
		Description = description;
		UnregisterText = unregisterText;
		ScheduleTime = scheduleTime;
		IsUnregister = isUnregister;
		Action = action;
		ClassName = className;
		Connect = connect;
	}

	public String getDiffgrId() {
		return diffgrId;
	}

	public void setDiffgrId(String diffgrId) {
		this.diffgrId = diffgrId;
	}

	public String getMsdataRowOrder() {
		return msdataRowOrder;
	}

	public void setMsdataRowOrder(String msdataRowOrder) {
		this.msdataRowOrder = msdataRowOrder;
	}

	public String getDiffgrHasChanges() {
		return diffgrHasChanges;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getTrainer() {
		return Trainer;
	}

	public void setTrainer(String trainer) {
		Trainer = trainer;
	}

	/**
	 * Time and ScheduleTime are independent fields filled from separate constructor arguments, and
	 * neither is computed from the other.
	 */
	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public void setDiffgrHasChanges(String diffgrHasChanges) {
		this.diffgrHasChanges = diffgrHasChanges;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	private String Date;
	private String Time;
	private String Trainer;
	private String Description;
	private String UnregisterText;
	private String ScheduleTime;
	private String IsUnregister;
	private String Action;
	private String ClassName;
	private String Connect;
	private String ClassStatus;

}
