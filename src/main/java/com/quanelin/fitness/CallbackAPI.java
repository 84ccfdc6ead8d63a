/*
 * Declares one callback that receives a message string from its caller.
 */
package com.quanelin.fitness;

public interface CallbackAPI {
	public void mCallback(String message);
}
