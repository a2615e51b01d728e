/*
 * Reacts to connectivity-change broadcasts. When the attached NetworkInfo reports a connected
 * state, it may start OfflineService to push unsynced offline entries. Unless the broadcast says
 * there is no connectivity, it then sends a local NETWORK_AVAILABLE_CALLBACK_ACTION broadcast and
 * asks MobileUtil to start offline syncing and restart downloads. The service start depends only
 * on the NetworkInfo state, and the later steps depend only on the noConnectivity flag.
 */
package com.calvodex.appcreator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            // A missing extra reads as false, so a broadcast without it counts as connected and
            // reaches the local broadcast below.
            boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
            if (intent.getExtras() != null) {
                NetworkInfo info = (NetworkInfo) intent.getExtras().get("networkInfo");
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    ZCRecordsDBHelper zcRecordDBHelper = ZOHOCreator.INSTANCE.getRecordDBHelper();
                    // Falls back to a RecordsDBHelper built on the receiving context when the
                    // framework holds none.
                    if (zcRecordDBHelper == null) {
                        zcRecordDBHelper = new RecordsDBHelper(context);
                    }
                    try {
                        // The conditions are checked left to right and stop at the first false
                        // one, so the unsynced-count query runs only after the offline_action
                        // table is known to exist.
                        if (MobileUtil.getOfflineService() == null && zcRecordDBHelper.isTableAvailable("offline_action") && !MobileUtil.isMyServiceRunning(OfflineService.class, context) && zcRecordDBHelper.getOfflineUnsyncedEntriesCount() > 0 && !ZCBaseUtil.inOfflineRecordEdit()) {
                            // From API 26 this service start goes through startForegroundService.
                            if (Build.VERSION.SDK_INT >= 26) {
                                context.startForegroundService(new Intent(context, OfflineService.class));
                            } else {
                                context.startService(new Intent(context, OfflineService.class));
                            }
                        }
                    } catch (SQLException e) {
                        // A database error is only logged, and the rest of onReceive still runs.
                        e.printStackTrace();
                    }
                }
            }
            if (noConnectivity) {
                Log.d("true", "No internet connection");
                return;
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("NETWORK_AVAILABLE_CALLBACK_ACTION"));
            MobileUtil.initializeAndStartOfflineSyncingServiceIfRequired(context);
            MobileUtil.restartServiceFroDownload(context, true, false);
            Log.d("false", "Interet connection is UP");
        }
    }
}
