/*
 * Tracks connectivity changes in MeApplication.NETWORK_STATE and starts DateUploadService each
 * time a network becomes connected.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.synchronous.DateUploadService;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class NetworkReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info == null) {
			// BaseRequest.request checks for this value and fails requests at once without sending
			// them.
			MeApplication.NETWORK_STATE = Constants.NETWORK_STATE_NO;
		} else if (info.isConnected()) {
			MeApplication.NETWORK_STATE = info.getType();
			Utils.debug("-------网络状态已变化，开始启动备份--------");
			context.startService(new Intent(context, DateUploadService.class));
		} else {
			// A network that exists but isn't connected still records its type, so the state no
			// longer reads as NETWORK_STATE_NO, but no upload is started.
			MeApplication.NETWORK_STATE = info.getType();
		}
	}
}
