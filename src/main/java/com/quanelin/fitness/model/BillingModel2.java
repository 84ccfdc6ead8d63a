/*
 * Holds bank account billing details: bank name, ABA routing code, account type, account name,
 * holder first and last names, account number and a last-update value. All eight fields are
 * package-private Strings with a getter and setter each, and the constructor sets all eight in the
 * order of its parameters. Implements Serializable so instances can go through Java serialization.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class BillingModel2 implements Serializable{

	
	String bankName;
	/**
	 * Kept as a String, so a code with leading zeros keeps its full length.
	 */
	String bankABACode;
	String bankAcctType;
	String bankAcctName;
	String bankAcctFirstName;
	String bankAcctLastName;
	/**
	 * Also a String, so long account numbers lose no digits to a numeric type's range.
	 */
	String bankAcctNum;
	String bankLastUpdate;

	public String getBankLastUpdate() {
		return bankLastUpdate;
	}



	public void setBankLastUpdate(String bankLastUpdate) {
		this.bankLastUpdate = bankLastUpdate;
	}
	public String getBankAcctNum() {
		return bankAcctNum;
	}



	public void setBankAcctNum(String bankAcctNum) {
		this.bankAcctNum = bankAcctNum;
	}



	public String getBankName() {
		return bankName;
	}



	public void setBankName(String bankName) {
		this.bankName = bankName;
	}



	public String getBankABACode() {
		return bankABACode;
	}



	public void setBankABACode(String bankABACode) {
		this.bankABACode = bankABACode;
	}



	public String getBankAcctType() {
		return bankAcctType;
	}



	public void setBankAcctType(String bankAcctType) {
		this.bankAcctType = bankAcctType;
	}



	public String getBankAcctName() {
		return bankAcctName;
	}



	public void setBankAcctName(String bankAcctName) {
		this.bankAcctName = bankAcctName;
	}



	public String getBankAcctFirstName() {
		return bankAcctFirstName;
	}



	public void setBankAcctFirstName(String bankAcctFirstName) {
		this.bankAcctFirstName = bankAcctFirstName;
	}



	public String getBankAcctLastName() {
		return bankAcctLastName;
	}



	public void setBankAcctLastName(String bankAcctLastName) {
		this.bankAcctLastName = bankAcctLastName;
	}



	/**
	 * All parameters are strings, so the compiler cannot catch two swapped arguments such as the
	 * first and last names.
	 */
	public BillingModel2(String bankName, String bankABACode,
			String bankAcctType, String bankAcctName, String bankAcctFirstName,
			String bankAcctLastName, String bankAcctNum, String bankLastUpdate) {
		super();
		this.bankName = bankName;
		this.bankABACode = bankABACode;
		this.bankAcctType = bankAcctType;
		this.bankAcctName = bankAcctName;
		this.bankAcctFirstName = bankAcctFirstName;
		this.bankAcctLastName = bankAcctLastName;
		this.bankAcctNum = bankAcctNum;
		this.bankLastUpdate = bankLastUpdate;
	}
	
	
	
	
	
	
	
}
