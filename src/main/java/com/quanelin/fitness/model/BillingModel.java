/*
 * Holds one set of card billing details as plain strings: cardholder first and last name, card
 * type, number and expiry date, billing address lines, city, state, country, zip and a last-update
 * value. The twelve-argument constructor fills the card, address and last-update fields, and each
 * of them has a getter and setter. The fields are package-private, so classes in this package can
 * also read them directly. Implementing Serializable lets instances go through Java serialization.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class BillingModel implements Serializable{


	String firstNameCC;
	String lastNameCC;
	String cardType;
	String addressCC;
	String address2CC;
	String cardNumber;
	String cityCC;
	String stateCC;
	String cardExpDate;
	String countryCC;
	String zipCodeCC;
	String IsError;
	String ccLastUpdate;




	
	public String getFirstNameCC() {
		return firstNameCC;
	}



	public void setFirstNameCC(String firstNameCC) {
		this.firstNameCC = firstNameCC;
	}



	public String getLastNameCC() {
		return lastNameCC;
	}



	public void setLastNameCC(String lastNameCC) {
		this.lastNameCC = lastNameCC;
	}



	public String getCardType() {
		return cardType;
	}



	public void setCardType(String cardType) {
		this.cardType = cardType;
	}



	public String getAddressCC() {
		return addressCC;
	}



	public void setAddressCC(String addressCC) {
		this.addressCC = addressCC;
	}



	public String getAddress2CC() {
		return address2CC;
	}



	/**
	 * The parameter is spelled address2cc, so the bare assignment still reaches the field
	 * address2CC, because Java names are case-sensitive.
	 */
	public void setAddress2CC(String address2cc) {
		address2CC = address2cc;
	}



	public String getCardNumber() {
		return cardNumber;
	}



	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}



	public String getCityCC() {
		return cityCC;
	}



	public void setCityCC(String cityCC) {
		this.cityCC = cityCC;
	}



	public String getStateCC() {
		return stateCC;
	}



	public void setStateCC(String stateCC) {
		this.stateCC = stateCC;
	}



	public String getCardExpDate() {
		return cardExpDate;
	}



	public void setCardExpDate(String cardExpDate) {
		this.cardExpDate = cardExpDate;
	}



	public String getCountryCC() {
		return countryCC;
	}



	public void setCountryCC(String countryCC) {
		this.countryCC = countryCC;
	}



	public String getZipCodeCC() {
		return zipCodeCC;
	}



	public void setZipCodeCC(String zipCodeCC) {
		this.zipCodeCC = zipCodeCC;
	}

	/**
	 * Arguments go in this order: names, card type, first and second address line, card number,
	 * city, state, expiry date, country, zip, last update. All are strings, so a swapped pair
	 * still compiles.
	 */
	public BillingModel(String firstNameCC, String lastNameCC, String cardType,
			String addressCC, String address2cc, String cardNumber,
			String cityCC, String stateCC, String cardExpDate,
			String countryCC, String zipCodeCC, String ccLastUpdate) {
		super();
		this.firstNameCC = firstNameCC;
		this.lastNameCC = lastNameCC;
		this.cardType = cardType;
		this.addressCC = addressCC;
		this.address2CC = address2cc;
		this.cardNumber = cardNumber;
		this.cityCC = cityCC;
		this.stateCC = stateCC;
		this.cardExpDate = cardExpDate;
		this.countryCC = countryCC;
		this.zipCodeCC = zipCodeCC;
		this.ccLastUpdate = ccLastUpdate;
	}



	public String getCcLastUpdate() {
		return ccLastUpdate;
	}



	public void setCcLastUpdate(String ccLastUpdate) {
		this.ccLastUpdate = ccLastUpdate;
	}
	
	
}
