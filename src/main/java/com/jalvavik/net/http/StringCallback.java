/*
 * Receives the body of an HTTP response as one string.
 */
package com.jalvavik.net.http;

public interface StringCallback {
	
	/**
	 * http返回内容
	 */
	void onResult(String result);
}
