/*
 * Serializable name/value pair used for URL, header and form parameters. The two encoded flags are
 * plain stored booleans; HttpUtil's encoders always URL-encode the name and value.
 */
package com.jalvavik.net.http;

import java.io.Serializable;

public class QueryParam implements Serializable {

	private static final long SERIAL_ID = 3197457614469007080L;
	private String name;
	private String value;
	private boolean nameEncoded;
	private boolean valueEncoded;

    public QueryParam() {
    }

	/**
	 * The encoded flags stay false with this constructor.
	 */
	public QueryParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isNameEncoded() {
		return nameEncoded;
	}

	public void setNameEncoded(boolean nameEncoded) {
		this.nameEncoded = nameEncoded;
	}

	public boolean isValueEncoded() {
		return valueEncoded;
	}

	public void setValueEncoded(boolean valueEncoded) {
		this.valueEncoded = valueEncoded;
	}

}
