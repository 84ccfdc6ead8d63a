/*
 * Carries one class series as text: an item id, a title, and length, capacity and price strings,
 * plus one extra string that the constructor never sets. Values go in through the five-argument
 * constructor and come back out through getters, setters or the public fields themselves. Nothing
 * is parsed or validated, so any null or empty text passes straight through.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class RegisterPurchaseClassSeriesModel implements Serializable{
	
	/**
	 * TempCatString stays null until settempCatString is called, because no constructor argument
	 * fills it.
	 */
	public String ItemId,TempCatString;
	public String Title,ClassSeriesLengthDisplay,ClassSeriesCapacityDisplay,ClassSeriesPriceDisplay;
	
	

	public String getTitle() {
		return Title;
	}

	

	public void setTitle(String title) {
		Title = title;
	}



	/**
	 * The argument order is item id, title, length, capacity, price. All five are Strings, so a
	 * swapped pair is not caught at compile time.
	 */
	public RegisterPurchaseClassSeriesModel(String itemId, String title, String classSeriesLengthDisplay, String classSeriesCapacityDisplay, String classSeriesPriceDisplay) {
		ItemId = itemId;
		Title = title;
		ClassSeriesLengthDisplay = classSeriesLengthDisplay;
		ClassSeriesCapacityDisplay = classSeriesCapacityDisplay;
		ClassSeriesPriceDisplay = classSeriesPriceDisplay;
		this.Title = title;
		
	}
	
	

	public String gettempCatString() {
		return TempCatString;
	}

	public void settempCatString(String tempCatString) {
		TempCatString = tempCatString;
	}

	public String getitemId() {
		return ItemId;
	}

	public void setitemId(String itemId) {
		this.ItemId = itemId;
	}


	public String getClassSeriesLengthDisplay() {
		return ClassSeriesLengthDisplay;
	}

	public void setClassSeriesLengthDisplay(String classSeriesLengthDisplay) {
		this.ClassSeriesLengthDisplay = classSeriesLengthDisplay;
	}

	public String getClassSeriesCapacityDisplay() {
		return ClassSeriesCapacityDisplay;
	}

	public void setClassSeriesCapacityDisplay(String classSeriesCapacityDisplay) {
		this.ClassSeriesCapacityDisplay = classSeriesCapacityDisplay;
	}

	public String getClassSeriesPriceDisplay() {
		return ClassSeriesPriceDisplay;
	}

	public void setClassSeriesPriceDisplay(String classSeriesPriceDisplay) {
		this.ClassSeriesPriceDisplay = classSeriesPriceDisplay;
	}

}
