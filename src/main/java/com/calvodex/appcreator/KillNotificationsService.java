package com.calvodex.appcreator;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service whose creation clears notification 666. The binder only hands back the service
 * instance.
 */
public class KillNotificationsService extends Service {

    // The system notification manager
    private NotificationManager mNM;
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new KillBinder(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancel the notification posted with id 666
        mNM.cancel(666);
    }

    /**
     * Gives bound clients direct access to the service object.
     */
    public class KillBinder extends Binder {

        public final Service service;

        public KillBinder(Service service) {

            this.service = service;
        }
    }
}
