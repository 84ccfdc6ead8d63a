/*
 * Carries one contest result for the user: the contest type, the user's rank and the user's time,
 * all kept as strings. The constructor sets all three, and the class is Serializable.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class ContestData implements Serializable{
	
	String ContestType;
	String UserRank;
	String UserTime;
	
	public String getContestType() {
		return ContestType;
	}
	public void setContestType(String contestType) {
		ContestType = contestType;
	}
	public String getUserRank() {
		return UserRank;
	}
	public void setUserRank(String userRank) {
		UserRank = userRank;
	}
	public String getUserTime() {
		return UserTime;
	}
	public void setUserTime(String userTime) {
		UserTime = userTime;
	}
	
	
	public ContestData(String contestType, String userRank, String userTime) {
		super();
		ContestType = contestType;
		UserRank = userRank;
		UserTime = userTime;
	}
	
	

}
