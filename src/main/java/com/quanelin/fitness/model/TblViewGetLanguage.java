/*
 * Holds one language option as a value, a display text and a selection flag. All three are strings
 * set by the constructor and can be changed later through setters.
 */
package com.quanelin.fitness.model;

public class TblViewGetLanguage {

	public TblViewGetLanguage(String value, String text, String isSelected) {

		Value = value;
		Text = text;
		IsSelected = isSelected;

	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	/**
	 * IsSelected is a String, not a boolean, so it must be compared as text.
	 */
	public String getIsSelected() {
		return IsSelected;
	}

	public void setIsSelected(String isSelected) {
		IsSelected = isSelected;
	}

	private String Value;
	private String Text;
	private String IsSelected;
}
