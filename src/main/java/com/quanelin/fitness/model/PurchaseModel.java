/*
 * Holds one purchasable package as a set of text values. Each value is passed to the constructor
 * and then read or replaced through plain getters and setters, with no checks or conversion. Every
 * field is a public String, so code can also read and write the fields directly without the
 * accessors. Price, session count and package length are stored as text exactly as given rather
 * than as numbers, so any arithmetic needs parsing elsewhere.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class PurchaseModel implements Serializable {

	public String PackagePriceDisplay;
	public String Id;
	public String Description;
	public String SessionCountDisplay;
	public String PackageLengthDisplay;
	public String IdDisplay;
	/**
	 * Kept as a String, not a boolean, so callers must compare its text rather than test it as a
	 * flag.
	 */
	public String IsReadOnly;

	public String getIsReadOnly() {
		return IsReadOnly;
	}

	public void setIsReadOnly(String isReadOnly) {
		IsReadOnly = isReadOnly;
	}

	/**
	 * All seven arguments are Strings, so passing two in the wrong order still compiles. The order
	 * is price, id, description, session count, length, id display, then read-only flag.
	 */
	public PurchaseModel(String packagePriceDisplay, String id,
			String description, String sessionCountDisplay,
			String packageLengthDisplay, String idDisplay, String isReadOnly) {

		PackagePriceDisplay = packagePriceDisplay;
		Id = id;
		Description = description;
		SessionCountDisplay = sessionCountDisplay;
		PackageLengthDisplay = packageLengthDisplay;
		IdDisplay = idDisplay;
		IsReadOnly = isReadOnly;
	}

	public String getPackagePriceDisplay() {
		return PackagePriceDisplay;
	}

	public void setPackagePriceDisplay(String packagePriceDisplay) {
		PackagePriceDisplay = packagePriceDisplay;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getSessionCountDisplay() {
		return SessionCountDisplay;
	}

	public void setSessionCountDisplay(String sessionCountDisplay) {
		SessionCountDisplay = sessionCountDisplay;
	}

	public String getPackageLengthDisplay() {
		return PackageLengthDisplay;
	}

	public void setPackageLengthDisplay(String packageLengthDisplay) {
		PackageLengthDisplay = packageLengthDisplay;
	}

	public String getIdDisplay() {
		return IdDisplay;
	}

	public void setIdDisplay(String idDisplay) {
		IdDisplay = idDisplay;
	}

}
