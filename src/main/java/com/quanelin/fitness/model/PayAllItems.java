/*
 * Describes one item in a payment list: name, image URL, package id, description, quantity, cost,
 * discount total and amount due today. Every value, amounts and quantity included, is kept as a
 * String, so any arithmetic must parse first, for example Double.parseDouble on Cost. The
 * constructor sets all eight fields in declaration order, and each has a getter and setter.
 */
package com.quanelin.fitness.model;

public class PayAllItems {

	private String Item;
	private String ImageURL;
	private String PackageId;
	private String Description;
	private String Quantity;
	/**
	 * Text such as "12.50" is kept exactly as given; nothing here rounds it or checks its format.
	 */
	private String Cost;
	private String DiscountTotal;
	private String AmountDueToday;

	public PayAllItems(String item, String imageURL, String packageId,
			String description, String quantity, String cost,
			String discountTotal, String amountDueToday) {
		super();
		Item = item;
		ImageURL = imageURL;
		PackageId = packageId;
		Description = description;
		Quantity = quantity;
		Cost = cost;
		DiscountTotal = discountTotal;
		AmountDueToday = amountDueToday;
	}

	public String getItem() {
		return Item;
	}

	public void setItem(String item) {
		Item = item;
	}

	public String getImageURL() {
		return ImageURL;
	}

	public void setImageURL(String imageURL) {
		ImageURL = imageURL;
	}

	public String getPackageId() {
		return PackageId;
	}

	public void setPackageId(String packageId) {
		PackageId = packageId;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getQuantity() {
		return Quantity;
	}

	public void setQuantity(String quantity) {
		Quantity = quantity;
	}

	public String getCost() {
		return Cost;
	}

	public void setCost(String cost) {
		Cost = cost;
	}

	public String getDiscountTotal() {
		return DiscountTotal;
	}

	public void setDiscountTotal(String discountTotal) {
		DiscountTotal = discountTotal;
	}

	public String getAmountDueToday() {
		return AmountDueToday;
	}

	public void setAmountDueToday(String amountDueToday) {
		AmountDueToday = amountDueToday;
	}

}
