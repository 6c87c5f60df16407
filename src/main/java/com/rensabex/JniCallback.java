/*
 * Callback type taking an event number and a raw byte payload.
 */
package com.rensabex;

public interface JniCallback
{
	public void callback(int events, byte[] b);
}
