/*
 * Holds a second set of card billing details, with the same kinds of values as BillingModel, but
 * every field and accessor name ends in 2. All twelve fields are package-private Strings with a
 * getter and setter each, and the constructor fills all twelve. The class implements Serializable,
 * so instances can go through Java serialization.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class BillingModel1 implements Serializable{


	String firstNameCC2;
	String lastNameCC2;
	String cardType2;
	String addressCC2;
	String address2CC2;
	String cardNumber2;
	String cityCC2;
	String stateCC2;
	String cardExpDate2;
	String countryCC2;
	String zipCodeCC2;
	String ccLastUpdate2;


	
	public String getFirstNameCC2() {
		return firstNameCC2;
	}



	public void setFirstNameCC2(String firstNameCC2) {
		this.firstNameCC2 = firstNameCC2;
	}



	public String getLastNameCC2() {
		return lastNameCC2;
	}



	public void setLastNameCC2(String lastNameCC2) {
		this.lastNameCC2 = lastNameCC2;
	}



	public String getCardType2() {
		return cardType2;
	}



	public void setCardType2(String cardType2) {
		this.cardType2 = cardType2;
	}



	public String getAddressCC2() {
		return addressCC2;
	}



	public void setAddressCC2(String addressCC2) {
		this.addressCC2 = addressCC2;
	}



	public String getAddress2CC2() {
		return address2CC2;
	}



	/**
	 * The parameter is spelled address2cc2, so the bare assignment still reaches the field
	 * address2CC2, because Java names are case-sensitive.
	 */
	public void setAddress2CC2(String address2cc2) {
		address2CC2 = address2cc2;
	}



	public String getCardNumber2() {
		return cardNumber2;
	}



	public void setCardNumber2(String cardNumber2) {
		this.cardNumber2 = cardNumber2;
	}



	public String getCityCC2() {
		return cityCC2;
	}



	public void setCityCC2(String cityCC2) {
		this.cityCC2 = cityCC2;
	}



	public String getStateCC2() {
		return stateCC2;
	}
	
	public String getCardExpDate2() {
		return cardExpDate2;
	}



	public void setCardExpDate2(String cardExpDate2) {
		this.cardExpDate2 = cardExpDate2;
	}


	/**
	 * This setter sits apart from getStateCC2 but writes the same stateCC2 field.
	 */
	public void setStateCC2(String stateCC2) {
		this.stateCC2 = stateCC2;
	}




	public String getCountryCC2() {
		return countryCC2;
	}



	public void setCountryCC2(String countryCC2) {
		this.countryCC2 = countryCC2;
	}



	public String getZipCodeCC2() {
		return zipCodeCC2;
	}



	public void setZipCodeCC2(String zipCodeCC2) {
		this.zipCodeCC2 = zipCodeCC2;
	}

	/**
	 * The parameter order differs from BillingModel's constructor: expiry date comes before state,
	 * and zip comes before country. Values copied over from that class must be reordered, or they
	 * land in the wrong fields, since all are strings and the compiler cannot tell.
	 */
	public BillingModel1(String firstNameCC2, String lastNameCC2, String cardType2,
			String addressCC2, String address2cc2, String cardNumber2,
			String cityCC2, String cardExpDate2, String stateCC2,
			String zipCodeCC2, String countryCC2, String ccLastUpdate2) {
		super();
		this.firstNameCC2 = firstNameCC2;
		this.lastNameCC2 = lastNameCC2;
		this.cardType2 = cardType2;
		this.addressCC2 = addressCC2;
		this.address2CC2 = address2cc2;
		this.cardNumber2 = cardNumber2;
		this.cityCC2 = cityCC2;
		this.cardExpDate2 = cardExpDate2;
		this.stateCC2 = stateCC2;
		this.zipCodeCC2 = zipCodeCC2;
		this.countryCC2 = countryCC2;
		this.ccLastUpdate2 = ccLastUpdate2;
	}



	public String getCcLastUpdate2() {
		return ccLastUpdate2;
	}



	public void setCcLastUpdate2(String ccLastUpdate2) {
		this.ccLastUpdate2 = ccLastUpdate2;
	}
	
	
}
