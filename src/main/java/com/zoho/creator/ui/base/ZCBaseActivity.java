package com.zoho.creator.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The base of the app's activities. An activity may say what it does when the app goes offline
 * or comes back online; its toolbar has the id activityToolBar.
 */
public abstract class ZCBaseActivity extends AppCompatActivity {

    /** A shake stronger than this many times gravity opens the feedback screen. */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;

    private SensorManager sensorManager;
    private long lastShakeTime = 0;

    /**
     * Shake feedback: shaking the device opens the app's feedback screen (FeedbackActivity),
     * except on that screen itself (IS_FEEDBACK_FORM) and where an activity turns it off
     * (IS_SHAKE_FEEDBACK_DISABLED, as the splash screen does).
     */
    private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
            float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
            float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
            if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) > SHAKE_THRESHOLD_GRAVITY) {
                long now = System.currentTimeMillis();
                // One shake gives several readings: only the first in a second counts.
                if (now - lastShakeTime > 1000) {
                    lastShakeTime = now;
                    Intent feedbackIntent = new Intent();
                    feedbackIntent.setClassName(ZCBaseActivity.this, getPackageName() + ".FeedbackActivity");
                    startActivity(feedbackIntent);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /** The network is back, or OfflineService has ended its run: the shown screen takes the network's state. */
    private final BroadcastReceiver networkAvailableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            toggleOfflineAndOnlineMode(false, ZCBaseUtil.isNetworkAvailable(context));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        ZCBaseUtil.setActivity(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(networkAvailableReceiver, new IntentFilter("NETWORK_AVAILABLE_CALLBACK_ACTION"));
        if (!getIntent().getBooleanExtra("IS_FEEDBACK_FORM", false)
                && !getIntent().getBooleanExtra("IS_SHAKE_FEEDBACK_DISABLED", false)) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkAvailableReceiver);
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
            sensorManager = null;
        }
        super.onPause();
    }

    /** False for screens that stay as they are when the app goes offline (the dashboard's settings). */
    private boolean isActivityCanChangeToOfflineMode = true;

    protected void onToggleOfflineAndOnlineMode(boolean isOffline, boolean isChangeMade) {
    }

    /**
     * Switches the screen between offline and online mode; the activity's own handling
     * (onToggleOfflineAndOnlineMode) passes it on to its fragments as it needs.
     */
    public void toggleOfflineAndOnlineMode(boolean isOffline, boolean isChangeMade) {
        onToggleOfflineAndOnlineMode(isOffline, isChangeMade);
    }

    public void setIsActivityCanChangeToOfflineMode(boolean canChange) {
        isActivityCanChangeToOfflineMode = canChange;
    }

    public boolean isActivityCanChangeToOfflineMode() {
        return isActivityCanChangeToOfflineMode;
    }

    /** The activity's toolbar (activityToolbar in the settings' layout), or null when its layout has none. */
    public Toolbar getActivityToolbar() {
        Toolbar toolbar = findViewById(com.zoho.creator.ui.base.R.id.activityToolBar);
        return toolbar != null ? toolbar : findViewById(com.zoho.creator.ui.base.R.id.activityToolbar);
    }

    // The application and component that were current before this screen replaced them (a
    // download notification opens its own report); put back when the screen goes.
    private boolean oldZCObjectsStored;
    private com.zoho.creator.framework.model.ZCApplication oldZCApplication;
    private com.zoho.creator.framework.model.components.ZCComponent oldZCComponent;

    protected void storeOldZCObjects() {
        oldZCApplication = com.zoho.creator.framework.utils.ZOHOCreator.INSTANCE.getCurrentApplication();
        oldZCComponent = com.zoho.creator.framework.utils.ZOHOCreator.INSTANCE.getCurrentComponent();
        oldZCObjectsStored = true;
    }

    /** Puts back what storeOldZCObjects kept; nothing when nothing was stored. */
    protected void resetOldZCObjects() {
        if (oldZCObjectsStored) {
            com.zoho.creator.framework.utils.ZOHOCreator.INSTANCE.setCurrentApplication(oldZCApplication);
            com.zoho.creator.framework.utils.ZOHOCreator.INSTANCE.setCurrentComponent(oldZCComponent);
            oldZCObjectsStored = false;
        }
    }

    /**
     * What a screen keeps while another app answers it (such as the document picker of a save to
     * the device), for the answer's handling (StorageManager.handleActionResult).
     */
    public static class SavedInputStateForResult {
    }

    /** Told when the activity is destroyed, so that helpers working for it stop their tasks. */
    public interface ActivityLifecycleListener {
        void onDestroy();
    }

    private final java.util.List<ActivityLifecycleListener> activityLifecycleListeners = new java.util.ArrayList<>();

    public void addActivityLifecycleListener(ActivityLifecycleListener listener) {
        activityLifecycleListeners.add(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ActivityLifecycleListener listener : new java.util.ArrayList<>(activityLifecycleListeners)) {
            listener.onDestroy();
        }
        activityLifecycleListeners.clear();
    }

    /** The request code of the app's own permission explanation dialog while it shows, else -1. */
    private int currentCustomDialogPermissionRequestCode = -1;
    /** The request code of the system permission request while it runs, else -1. */
    private int appPermissionCode = -1;

    public int getCurrentCustomDialogPermissionRequestCode() {
        return currentCustomDialogPermissionRequestCode;
    }

    public int getAppPermissionCode() {
        return appPermissionCode;
    }

    private MCLocation mcLocation;

    /** The activity's location helper, made on first use. */
    public MCLocation initializeMCLocation() {
        if (mcLocation == null) {
            mcLocation = new MCLocation(this);
        }
        return mcLocation;
    }

    /** The context that system services (printing) are asked from: the activity itself. */
    public android.content.Context getPrimaryBaseContext() {
        return this;
    }

    /**
     * Ends the location helper's request and drops the helper (the next initializeMCLocation
     * makes a new one); with notifyListener the request's listener hears onStopLocationUpdates.
     */
    public void destroyMCLocation(boolean notifyListener) {
        if (mcLocation != null) {
            mcLocation.stopLocationUpdates(notifyListener);
            mcLocation = null;
        }
    }
}
