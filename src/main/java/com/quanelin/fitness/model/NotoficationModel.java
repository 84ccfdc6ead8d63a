/*
 * Holds one notification with its message, sender, push date, push time, message id and an
 * unread-status string. All six fields are public strings with getters and setters, and the class
 * is Serializable.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class NotoficationModel implements Serializable{
	
	public String Message;
	public String SentBy;
	public String PushDate;
	public String PushTime;
	public String MessageId;
	public String unReadNotificationStatus;
	
	public String getMessage() {
		return Message;
	}


	public void setMessage(String message) {
		Message = message;
	}


	public String getSentBy() {
		return SentBy;
	}


	public void setSentBy(String sentBy) {
		SentBy = sentBy;
	}


	public String getMessageId() {
		return MessageId;
	}


	public void setMessageId(String messageId) {
		MessageId = messageId;
	}


	public String getPushDate() {
		return PushDate;
	}


	public void setPushDate(String pushDate) {
		PushDate = pushDate;
	}


	public String getPushTime() {
		return PushTime;
	}


	public void setPushTime(String pushTime) {
		PushTime = pushTime;
	}


	public String getUnReadNotificationStatus() {
		return unReadNotificationStatus;
	}


	public void setUnReadNotificationStatus(String unReadNotificationStatus) {
		this.unReadNotificationStatus = unReadNotificationStatus;
	}


	/**
	 * Parameters go message, sender, date, time, unread status, then message id, which is not the
	 * order the fields are declared in. All are strings, so a misplaced argument still compiles.
	 */
	public NotoficationModel(String message, String sentBy, String pushDate,
			String pushTime, String unReadNotificationStatus, String messageId) {
		super();
		Message = message;
		SentBy = sentBy;
		PushDate = pushDate;
		PushTime = pushTime;
		this.unReadNotificationStatus = unReadNotificationStatus;
		MessageId = messageId;
	}



	


	
	
	
	
}
