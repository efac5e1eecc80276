// Stand-in for the Tencent Weibo SDK: OAuth 1 token steps done locally with generated tokens.
package com.tencent.weibo.oauthv1;

import com.tencent.weibo.utils.QHttpClient;

import java.util.UUID;

public final class OAuthV1Client {
	private static QHttpClient qHttpClient = new QHttpClient();

	private OAuthV1Client() {
	}

	public static QHttpClient getQHttpClient() {
		return qHttpClient;
	}

	public static void setQHttpClient(QHttpClient client) {
		qHttpClient = client;
	}

	public static OAuthV1 requestToken(OAuthV1 oauth) throws Exception {
		oauth.setOauthToken(newToken());
		oauth.setOauthTokenSecret(newToken());
		return oauth;
	}

	public static OAuthV1 accessToken(OAuthV1 oauth) throws Exception {
		String verifier = oauth.getOauthVerifier();
		if (verifier == null || verifier.length() == 0)
			throw new IllegalStateException("no verifier");
		oauth.setOauthToken(newToken());
		oauth.setOauthTokenSecret(newToken());
		return oauth;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
