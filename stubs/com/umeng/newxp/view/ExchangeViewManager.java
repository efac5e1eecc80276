// Stand-in for the Umeng app-exchange SDK: shows an exchange list that has no items.
package com.umeng.newxp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.XpListenersCenter;

import java.util.ArrayList;

public class ExchangeViewManager {
	private final Context context;

	public ExchangeViewManager(Context context, ExchangeDataService service) {
		this.context = context;
	}

	public void addView(ViewGroup parent, ListView listView, XpListenersCenter.AdapterListener listener) {
		listView.setAdapter(new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_1,
				new ArrayList<Object>()));
	}
}
