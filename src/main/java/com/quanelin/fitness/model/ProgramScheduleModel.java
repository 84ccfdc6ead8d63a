/*
 * Holds one scheduled session: scheduled date, date-time, day, instructor id, length, session type
 * label and status label. All are public strings with getters and setters, and the class is
 * Serializable.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class ProgramScheduleModel implements Serializable{

	public String ScheduledDate;
	public String ScheduledDateTime;
	public String ScheduleDay;
	public String InstructorId;
	/**
	 * Length is a string, so adding two lengths needs parsing first; joining "30" and "15" as
	 * strings gives "3015".
	 */
	public String Length;
	public String SessionTypeDisplay;
	public String statusLabel;

	
	public String getInstructorId() {
		return InstructorId;
	}


	public void setInstructorId(String instructorId) {
		InstructorId = instructorId;
	}


	public String getLength() {
		return Length;
	}


	public void setLength(String length) {
		Length = length;
	}


	public String getSessionTypeDisplay() {
		return SessionTypeDisplay;
	}


	public void setSessionTypeDisplay(String sessionTypeDisplay) {
		SessionTypeDisplay = sessionTypeDisplay;
	}


	public String getStatusLabel() {
		return statusLabel;
	}


	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}


	public String getScheduledDate() {
		return ScheduledDate;
	}


	public void setScheduledDate(String scheduledDate) {
		ScheduledDate = scheduledDate;
	}


	public String getScheduleDay() {
		return ScheduleDay;
	}


	public void setScheduleDay(String scheduleDay) {
		ScheduleDay = scheduleDay;
	}


	public String getScheduledDateTime() {
		return ScheduledDateTime;
	}


	public void setScheduledDateTime(String scheduledDateTime) {
		ScheduledDateTime = scheduledDateTime;
	}


	/**
	 * Takes date, then day, then date-time, which differs from the field order of date, date-time,
	 * day. Passing values in field order would put the date-time into ScheduleDay, and since all
	 * are strings this still compiles.
	 */
	public ProgramScheduleModel(String scheduledDate, String scheduleDay,
			String scheduledDateTime, String instructorId, String length,
			String sessionTypeDisplay, String statusLabel) {
		super();
		ScheduledDate = scheduledDate;
		ScheduleDay = scheduleDay;
		ScheduledDateTime = scheduledDateTime;
		InstructorId = instructorId;
		Length = length;
		SessionTypeDisplay = sessionTypeDisplay;
		this.statusLabel = statusLabel;
	}

}
