/*
 * Immutable; either field may be null when the broadcast lacked that extra.
 */
package com.tencent.android.tpush;

/** Stand-in for the push SDK's text message: a title and a content string. */
public class XGPushTextMessage {

	private final String title;
	private final String content;

	public XGPushTextMessage(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
