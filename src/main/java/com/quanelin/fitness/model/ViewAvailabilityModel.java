/*
 * Records one availability entry (date, day, trainer id, availability and notes) as strings fixed
 * by the constructor. The class has no setters, so the values cannot change after construction.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class ViewAvailabilityModel implements Serializable {
	
	private String Date;
	private String Day;
	
	/**
	 * The argument order is date, day, trainer id, availability, then notes.
	 */
	public ViewAvailabilityModel(String date,String day,String trainerId, String availability,String notes) {
	
		Date = date;
		Day = day;
		TrainerId = trainerId;
		Availability = availability;
		Notes = notes;
	}

	public String getDate() {
		return Date;
	}
	public String getDay() {
		return Day;
	}
	public String getTrainerId() {
		return TrainerId;
	}
	public String getAvailability() {
		return Availability;
	}
	public String getNotes() {
		return Notes;
	}
	private String TrainerId;
	private String Availability;
	private String Notes;

}
