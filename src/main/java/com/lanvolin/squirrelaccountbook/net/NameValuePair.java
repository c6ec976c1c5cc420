/*
 * A named parameter with a value of any type, used as one entry of an outgoing request.
 */
package com.lanvolin.squirrelaccountbook.net;

public interface NameValuePair {
	String getName();
	Object getValue();
}
