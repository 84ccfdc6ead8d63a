/*
 * Wraps a single trainer id string, held in a public field and also reachable through its getter
 * and setter.
 */
package com.quanelin.fitness.model;

public class ProviderSpinnerData {
	public String TrainerId;


	public String getTrainerId() {
		return TrainerId;
	}


	public void setTrainerId(String trainerId) {
		TrainerId = trainerId;
	}


	public ProviderSpinnerData(String trainerId) {
		super();
		TrainerId = trainerId;
	}
	
}
