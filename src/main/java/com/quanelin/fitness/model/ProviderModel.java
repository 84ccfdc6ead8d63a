/*
 * Holds one trainer slot entry: a date, link data, trainer id, time and cancel text, plus
 * scheduled date and scheduled time fields. All seven are public strings with getters and setters,
 * and the class is Serializable.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class ProviderModel implements Serializable {

	public String ScheduledDate;
	public String ScheduledTime;
	public String TrainerId;
	public String DateT;
	public String LinkData;
	public String Time;
	public String CancelText;

	
	public String getCancelText() {
		return CancelText;
	}


	public void setCancelText(String cancelText) {
		CancelText = cancelText;
	}


	public String getTime() {
		return Time;
	}


	public void setTime(String time) {
		Time = time;
	}


	public String getDateT() {
		return DateT;
	}


	public void setDateT(String dateT) {
		DateT = dateT;
	}


	public String getLinkData() {
		return LinkData;
	}


	public void setLinkData(String linkData) {
		LinkData = linkData;
	}


	public String getScheduledDate() {
		return ScheduledDate;
	}


	public void setScheduledDate(String scheduledDate) {
		ScheduledDate = scheduledDate;
	}


	public String getScheduledTime() {
		return ScheduledTime;
	}


	public void setScheduledTime(String scheduledTime) {
		ScheduledTime = scheduledTime;
	}


	public String getTrainerId() {
		return TrainerId;
	}


	public void setTrainerId(String trainerId) {
		TrainerId = trainerId;
	}

	
	

	/**
	 * Only DateT, LinkData, TrainerId, Time and CancelText are set here. ScheduledDate and
	 * ScheduledTime stay null until their setters are called, so code reading them must handle
	 * null.
	 */
	public ProviderModel(String dateT, String linkData, String trainerId, String time, String cancelText) {
		super();
		DateT = dateT;
		LinkData = linkData;
		TrainerId = trainerId;
		Time = time;
		CancelText = cancelText;
	}

}
