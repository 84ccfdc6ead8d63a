/*
 * Groups a main text with a list of DetailGraph points. The list is stored and returned by
 * reference, so changes made through getDetailGraph show up in this object.
 */
package com.quanelin.fitness.model;

import java.util.List;

public class GraphMain {
	private String MainText;
	private List<DetailGraph> DetailGraph = null;

	public GraphMain(String mainText, List<DetailGraph> detailGraph) {
		super();
		MainText = mainText;
		DetailGraph = detailGraph;
	}

	public String getMainText() {
		return MainText;
	}

	public void setMainText(String mainText) {
		MainText = mainText;
	}

	public List<DetailGraph> getDetailGraph() {
		return DetailGraph;
	}

	public void setDetailGraph(List<DetailGraph> detailGraph) {
		DetailGraph = detailGraph;
	}

}
