/*
 * Immutable pair: both fields are final and set only in the constructor.
 */
package com.lanvolin.squirrelaccountbook.net;

/**
 * One request parameter; the value keeps its Java type so it goes into the JSON unchanged.
 */
public class BasicNameValuePair implements NameValuePair {
	private final String name;
	/**
	 * Any object, such as a Long time or an int type, is stored as given.
	 */
	private final Object value;

	public BasicNameValuePair(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getValue() {
		return value;
	}
}
