/*
 * Callback for HttpsPost: the reply body with its page tag, or error text.
 */
package com.quanelin.fitness.https;

public interface HttpsListener {
	void onResponse(String response, int pageId);
	void onError(String error);
}
