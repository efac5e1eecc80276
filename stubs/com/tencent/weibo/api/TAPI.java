// Stand-in for the Tencent Weibo SDK: posting API answering locally in the service's JSON reply format.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

public class TAPI {
	public TAPI(String apiVersion) {
	}

	public String add(OAuthV1 oauth, String format, String content, String clientip) throws Exception {
		String token = oauth == null ? null : oauth.getOauthToken();
		if (token == null || token.length() == 0)
			return "{\"ret\":3,\"msg\":\"error: no access token\"}";
		if (content == null || content.length() == 0)
			return "{\"ret\":1,\"msg\":\"error: empty content\"}";
		return "{\"ret\":0,\"msg\":\"ok\"}";
	}

	public void shutdownConnection() {
	}
}
