/*
 * Wraps one string value, set by the constructor and replaceable through setValue.
 */
package com.quanelin.fitness.model;

public class BrandName {
	
	private String Value;

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

	public BrandName(String value) {
		super();
		Value = value;
	}

}
