// Stand-in for the Umeng app-exchange SDK: a data source that holds only its slot id.
package com.umeng.newxp.controller;

public class ExchangeDataService {
	private final String slotId;

	public ExchangeDataService(String slotId) {
		this.slotId = slotId;
	}
}
