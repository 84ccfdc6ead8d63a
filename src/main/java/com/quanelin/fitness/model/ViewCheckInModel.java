/*
 * Holds the time and date of one visit as two strings.
 */
package com.quanelin.fitness.model;

public class ViewCheckInModel {

	public String getDateOfVisit() {
		return DateOfVisit;
	}
	public void setDateOfVisit(String dateOfVisit) {
		DateOfVisit = dateOfVisit;
	}
	public String getTimeOfVisit() {
		return TimeOfVisit;
	}
	public void setTimeOfVisit(String timeOfVisit) {
		TimeOfVisit = timeOfVisit;
	}
	/**
	 * Takes the time before the date, the reverse of the accessor order above.
	 */
	public ViewCheckInModel(String TimeOfVisit , String DateOfVisit ) {
		
		this.TimeOfVisit = TimeOfVisit;
		this.DateOfVisit = DateOfVisit ;
		
	}
	
	/**
	 * These fields are package-private, so other classes in this package can change them without
	 * the setters.
	 */
	String TimeOfVisit;
	String DateOfVisit;

}
