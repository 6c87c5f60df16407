/*
 * Plain holder for a status, message, detail, code and payload.
 */
package com.welrobex.meeting.mng.update;

public class UpdateResult {

	public int status;
	public String message;
	public String detail;
	public int code;
	public Object data;

}
