/*
 * An IntentService that, on its worker thread and one intent at a time, unparcels the MyRunnable
 * stored under PARAM_IN_MSG and calls run.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.app.IntentService;
import android.content.Intent;

public class SingleService extends IntentService {
	
	public static final String PARAM_IN_MSG = "single_task";

	public SingleService() {
		super("single");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        
		MyRunnable myRunnable = intent.getParcelableExtra(PARAM_IN_MSG);
        myRunnable.run();

	}

}
