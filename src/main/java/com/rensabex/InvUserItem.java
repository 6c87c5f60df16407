/*
 * Holds one entry made of an int user id and two long time spans, with plain getters, setters and
 * a toString.
 */
package com.rensabex;

public class InvUserItem
{
	private int dwDBUserID;
	/**
	 * Both time spans are long while the id is int; the setters store any value without checks.
	 */
	private long dwTimeSpan;
	private long  dwSendTimeSpan;

	public int getDwDBUserID() {
		return dwDBUserID;
	}

	public void setDwDBUserID(int dwDBUserID) {
		this.dwDBUserID = dwDBUserID;
	}

	public long getDwTimeSpan() {
		return dwTimeSpan;
	}

	public void setDwTimeSpan(long dwTimeSpan) {
		this.dwTimeSpan = dwTimeSpan;
	}

	public long getDwSendTimeSpan() {
		return dwSendTimeSpan;
	}

	public void setDwSendTimeSpan(long dwSendTimeSpan) {
		this.dwSendTimeSpan = dwSendTimeSpan;
	}

	@Override
	public String toString() {
		return "InvUserItem{" +
				"dwDBUserID=" + dwDBUserID +
				", dwTimeSpan=" + dwTimeSpan +
				", dwSendTimeSpan=" + dwSendTimeSpan +
				'}';
	}
}
