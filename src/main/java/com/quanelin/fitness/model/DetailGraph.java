/*
 * Holds one graph point as an X and a Y value, both strings that the constructor sets and the
 * setters can replace.
 */
package com.quanelin.fitness.model;

public class DetailGraph {

	private String XValue;
	private String YValue;

	public DetailGraph(String xValue, String yValue) {
		super();
		XValue = xValue;
		YValue = yValue;
	}

	public String getXValue() {
		return XValue;
	}

	public void setXValue(String xValue) {
		XValue = xValue;
	}

	public String getYValue() {
		return YValue;
	}

	public void setYValue(String yValue) {
		YValue = yValue;
	}

}
