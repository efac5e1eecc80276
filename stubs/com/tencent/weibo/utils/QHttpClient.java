// Stand-in for the Tencent Weibo SDK: HTTP client handle with no real connection.
package com.tencent.weibo.utils;

public class QHttpClient {
	private boolean shutDown;

	public QHttpClient() {
	}

	public void shutdownConnection() {
		shutDown = true;
	}
}
