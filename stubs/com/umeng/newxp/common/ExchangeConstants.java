// Stand-in for the Umeng app-exchange SDK: global display flags.
package com.umeng.newxp.common;

public final class ExchangeConstants {
	public static boolean CONTAINER_AUTOEXPANDED = false;

	private ExchangeConstants() {
	}
}
