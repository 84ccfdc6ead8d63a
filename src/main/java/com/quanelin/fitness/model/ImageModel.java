/*
 * Pairs an image string with a date string, both set by the constructor. The class is
 * Serializable, so instances can go through Java serialization.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class ImageModel implements Serializable {

	private String EsDate;
	private String Image;

	public String getEsDate() {
		return EsDate;
	}

	public void setEsDate(String esDate) {
		EsDate = esDate;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public ImageModel(String esDate, String image) {
		super();
		EsDate = esDate;
		Image = image;
	}

}
