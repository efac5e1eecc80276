// Stand-in for the WeChat open SDK: builds an API handle whose registration always succeeds and is logged.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public final class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return true;
			}
		};
	}
}
