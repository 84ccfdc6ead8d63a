/*
 * Holds one pending billing entry as strings: service type, payment frequency, payment date, days
 * delinquent, amount due, tracking number, total amount and a service method. The constructor
 * takes eight strings in that order, and the class is Serializable so instances can go through
 * Java serialization.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class PendingBillingModel implements Serializable{

	
	String ServiceType;
	String PaymentFrequency;
	String PaymentDate;
	/**
	 * This is text, so a test such as more than 30 days needs Integer.parseInt first. That call
	 * throws NumberFormatException on empty or non-numeric text.
	 */
	String DaysDelinquent ;
	String AmountDue ;
	String TrackingNumber;
	String TotalAmount ;
	String Servicemethod;

	public String getServiceType() {
		return ServiceType;
	}



	public void setServiceType(String serviceType) {
		ServiceType = serviceType;
	}



	public String getPaymentFrequency() {
		return PaymentFrequency;
	}



	public void setPaymentFrequency(String paymentFrequency) {
		PaymentFrequency = paymentFrequency;
	}



	public String getPaymentDate() {
		return PaymentDate;
	}



	public void setPaymentDate(String paymentDate) {
		PaymentDate = paymentDate;
	}



	public String getDaysDelinquent() {
		return DaysDelinquent;
	}



	public void setDaysDelinquent(String daysDelinquent) {
		DaysDelinquent = daysDelinquent;
	}



	public String getAmountDue() {
		return AmountDue;
	}



	public void setAmountDue(String amountDue) {
		AmountDue = amountDue;
	}



	public String getTrackingNumber() {
		return TrackingNumber;
	}



	public void setTrackingNumber(String trackingNumber) {
		TrackingNumber = trackingNumber;
	}



	public String getTotalAmount() {
		return TotalAmount;
	}



	public void setTotalAmount(String totalAmount) {
		TotalAmount = totalAmount;
	}



	/**
	 * All parameters are strings, so the compiler will not catch swapped amounts such as amountDue
	 * and totalAmount.
	 */
	public PendingBillingModel(String serviceType,
			String paymentFrequency, String paymentDate, String daysDelinquent,
			String amountDue, String trackingNumber, String totalAmount,
			String servicemethod) {
		super();
		ServiceType = serviceType;
		PaymentFrequency = paymentFrequency;
		PaymentDate = paymentDate;
		DaysDelinquent = daysDelinquent;
		AmountDue = amountDue;
		TrackingNumber = trackingNumber;
		TotalAmount = totalAmount;
	}


	
	
}
