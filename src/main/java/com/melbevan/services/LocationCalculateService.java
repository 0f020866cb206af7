/*
 * Watches the device location through the Baidu LocationClient and posts a notification the first
 * time the device comes within 1000 meters of each cached scenery. onStartCommand loads the
 * SceneryPayload from the response cache and resets a per-name arrival flag to false. Every
 * location fix walks the list and measures the distance with Utils.getDistance. For each unflagged
 * scenery in range, it notifies and then sets that scenery's flag. mSceneryDetail is shared state:
 * the listener sets it just before calling showDefaultNotification, which reads its name for the
 * text. A receiver for the notification-click action is registered in onCreate and removed in
 * onDestroy.
 */
package com.melbevan.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melbevan.R;
import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.model.SceneryDetail;
import com.melbevan.model.SceneryPayload;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationCalculateService extends Service {
    private MyLocationListenner myListener = new MyLocationListenner();
    private static final String NOTIFICATION_CLICK = "notification.click";
    private LocationClient mLocClient;
    private NotificationClickReceiver mBroadCast;
    /**
     * Compared against the distance after truncation to int, so 1000.9 still counts as arrived
     * while 1001.2 does not.
     */
    private static final int SCENERY_SURROUND_METERS = 1000;

    private ArrayList<SceneryDetail> sceneryList;
    /**
     * Keyed by scenery name, so sceneries sharing a name share one arrival flag.
     */
    private HashMap<String, Boolean> checkArrivalMap;
    private SceneryDetail mSceneryDetail;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setAddrType("all");
        option.setOpenGps(true);
        // Coordinates come in the bd09ll system, and a fix is requested every 1000*60*3 = 180000
        // ms, i.e. every three minutes.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000 * 60 * 3);
        mLocClient.setLocOption(option);
        mLocClient.start();

        if (mBroadCast != null) {
            unregisterReceiver(mBroadCast);
            mBroadCast = null;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFICATION_CLICK);
        mBroadCast = new NotificationClickReceiver();
        registerReceiver(mBroadCast, filter);

        // Created here because onStartCommand, which runs after onCreate, clears and refills it.
        checkArrivalMap = new HashMap<String, Boolean>();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
            mLocClient = null;
        }

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBroadCast);
        mBroadCast = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 读取缓存中的景点列表SceneryList

        SceneryPayload sceneryPayload = (SceneryPayload) ResponseCache.getDataObject(
                this, Constants.SHAREDPREFERENCES_CACHE,
                "SceneryPayload", null);
        // Without a cached payload sceneryList keeps its previous value, which is null on first
        // start, so location fixes trigger nothing.
        if (sceneryPayload != null) {
            sceneryList = sceneryPayload.getItems();
            if (sceneryList != null){
                // Every start command resets all flags, so sceneries already announced can notify
                // again.
                checkArrivalMap.clear();
                for (int i=0;i<sceneryList.size();i++)
                    checkArrivalMap.put(sceneryList.get(i).getName(), false);
            }
        }

        LogTool.e("TEST", "--Service onStartCommand---");
        return super.onStartCommand(intent, flags, startId);
    }

    private void showDefaultNotification() {
        // The "isNotification" preference defaults to true. When it is false nothing is posted,
        // but the listener still flags the scenery, so it stays silent until the next start
        // command.
        boolean isNotification = getSharedPreferences(Constants.SHAREDPREFERENCES, Context.MODE_PRIVATE).getBoolean("isNotification", true);
        if (isNotification) {
            //实例化工具类，并且设置title和内容
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.app_icon)
                            .setContentTitle("您有新消息了")
                            .setContentText("您已进入"+mSceneryDetail.getName());
            mBuilder.setTicker("您有新消息了");

            // pending intent
            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            // A tap sends a broadcast with NOTIFICATION_CLICK, which the receiver registered in
            // onCreate listens for.
            Intent resultIntent = new Intent(NOTIFICATION_CLICK);
            PendingIntent resultPendingIntent =
                    PendingIntent.getBroadcast(LocationCalculateService.this, 0, resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);
            // Always posts under id 0, so a newer arrival replaces the previous arrival
            // notification.
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            //设置id  id可以用来取消通知
            mNotificationManager.notify(0, mBuilder.build());
        }
    }

    private class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (sceneryList != null) {
                for (int i = 0; i < sceneryList.size(); i++) {
                    // Stored in the field because showDefaultNotification reads the current
                    // scenery from it rather than from a parameter.
                    mSceneryDetail = sceneryList.get(i);
                    double distance = Utils.getDistance(mSceneryDetail.getLongitude(), mSceneryDetail.getLatitude(), location.getLongitude(), location.getLatitude());
                    // Notifies only the first time a scenery is in range; the flag set right after
                    // suppresses later fixes inside the same radius.
                    if ((int) distance <= SCENERY_SURROUND_METERS && !checkArrivalMap.get(mSceneryDetail.getName())) {
                        showDefaultNotification();
                        checkArrivalMap.put(mSceneryDetail.getName(), true);
                        LogTool.v("TEST", mSceneryDetail.getName() + " --BDLocation = " + location.getLatitude() + "/" + location.getLongitude());
                        LogTool.v("TEST", "mSceneryDetail = " + mSceneryDetail.getLatitude() + "/" + mSceneryDetail.getLongitude());
                        LogTool.v("TEST", "distance = " + distance);
                    }
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    private class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NOTIFICATION_CLICK.equals(action)) {
            }
        }
    }

}
