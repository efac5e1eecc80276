// Stand-in for the Umeng app-exchange SDK: item listener and item action types.
package com.umeng.newxp.controller;

import android.view.View;

public class XpListenersCenter {
	public interface AdapterListener {
		void onFitType(View itemview, FitType fitType);
	}

	public enum FitType {
		OPEN, DOWNLOAD, BROWSE, PHONE, NEW
	}
}
