// Stand-in for the WeChat open SDK: the app-facing API handle.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
