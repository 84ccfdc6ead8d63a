/*
 * Pairs a display text with a value. The constructor sets only Text, so Value stays null until
 * setValue is called.
 */
package com.quanelin.fitness.model;

public class GraphIDModel {
	
	private String Value;
	private String Text;
	
	
	
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}
	public String getValue() {
		return Value;
	}
	public void setValue(String value) {
		Value = value;
	}
	public GraphIDModel(String text) {
		super();
		Text = text;
	}

	

}
