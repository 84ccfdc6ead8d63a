/*
 * Carries one row of a contest listing: row number, user name, activity distance and time taken,
 * all as strings. The constructor sets all four in that order, and the class is Serializable.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class ContestData1 implements Serializable{
	
	/**
	 * This is kept as text, so compareTo on two values orders "10" before "9".
	 */
	String RowNo;
	String UserName;
	String ActivityDistance;
	String TimeTaken;
	
	public String getRowNo() {
		return RowNo;
	}
	public void setRowNo(String rowNo) {
		RowNo = rowNo;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getActivityDistance() {
		return ActivityDistance;
	}
	public void setActivityDistance(String activityDistance) {
		ActivityDistance = activityDistance;
	}
	public String getTimeTaken() {
		return TimeTaken;
	}
	public void setTimeTaken(String timeTaken) {
		TimeTaken = timeTaken;
	}
	
	
	
	
	public ContestData1(String rowNo, String userName, String activityDistance,
			String timeTaken) {
		super();
		RowNo = rowNo;
		UserName = userName;
		ActivityDistance = activityDistance;
		TimeTaken = timeTaken;
	}
	
}
