/*
 * Describes one schedule entry as six private strings, all supplied together by the only
 * constructor and then read or changed through matching accessors. Unlike several other models in
 * this package, it does not implement Serializable.
 */
package com.quanelin.fitness.model;

public class ScheduleStationMatrixModel {
	
	private String ClassName;
	private String Length;
	private String Action;
	private String Tid ;
	private String ScheduleDateTime;
	private String Time;
	

	public String getTid() {
		return Tid;
	}


	public void setTid(String tid) {
		Tid = tid;
	}


	public String getScheduleDateTime() {
		return ScheduleDateTime;
	}


	public void setScheduleDateTime(String scheduleDateTime) {
		ScheduleDateTime = scheduleDateTime;
	}


	public String getTime() {
		return Time;
	}


	public void setTime(String time) {
		Time = time;
	}


	public String getClassName() {
		return ClassName;
	}


	public void setClassName(String className) {
		ClassName = className;
	}


	public String getLength() {
		return Length;
	}


	public void setLength(String length) {
		Length = length;
	}


	public String getAction() {
		return Action;
	}


	public void setAction(String action) {
		Action = action;
	}


	/**
	 * There is no no-argument constructor, so every instance needs all six values at once. The
	 * order is class name, length, action, tid, schedule date-time, then time.
	 */
	public ScheduleStationMatrixModel(String className, String length, String action, String tid , String scheduleDateTime ,String time ) {
		
			ClassName = className;
			Length = length;
			Action = action;
			Tid = tid;
			ScheduleDateTime = scheduleDateTime;
			Time = time;
	}

}
