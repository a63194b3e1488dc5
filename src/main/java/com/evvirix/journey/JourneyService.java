/*
 * Service that keeps tracking alive: on its first start command it takes a partial wake lock,
 * optionally goes to the foreground with a notification built from JourneyConfig, starts the
 * JourneyLocationManager singleton and stores the device id in the shared phone info. It also
 * registers a receiver for two actions that start or stop a journey by hand. onDestroy undoes this
 * setup by releasing the manager, unregistering the receiver and letting go of the wake lock.
 */
package com.evvirix.journey;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.evvirix.journey.location.JourneyLocationManager;
import com.evvirix.journey.model.PhoneInfo;
import com.evvirix.journey.utils.FileLogger;
import com.evvirix.journey.utils.JourneyConfig;

/**
 * 开始行程监听
 */
public class JourneyService extends Service {

	private Notification notification;
	private Notification.Builder notificationBuilder;
	/**
	 * Also serves as the "already started" flag in onStartCommand, so the setup runs once for each
	 * service instance.
	 */
	private JourneyLocationManager journeyTracker;

	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (journeyTracker != null) {
				if (intent.getAction().equals("PingJiaStartJourneyAction")) {
					FileLogger.log("JourneyService", "manual start");
					journeyTracker.startJourney();
				} else if (intent.getAction().equals("PingJiaStopJourneyAction")) {
					FileLogger.log("JourneyService", "manual stop");
					journeyTracker.stopJourney();
				}
			}
		}
	};

	private PowerManager.WakeLock wakeLock = null;

	// keep the CPU running
	private void acquireWakeLock() {
		// Acquired without a timeout and held until onDestroy releases it.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		// Releasing only a held lock, and then dropping it, lets a later acquireWakeLock create a
		// new one.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public void showForegroundNotification() {
		notificationBuilder = new Notification.Builder(this);
		// From API 16 on, the notification is built with build() and high priority; older versions
		// use getNotification and get no priority. Both paths read journeyConfigData, which must
		// be non-null here.
		if (Build.VERSION.SDK_INT >= 16) {
			notification = notificationBuilder
					.setContentTitle(JourneyConfig.journeyConfigData.title)
					.setContentText(JourneyConfig.journeyConfigData.message)
					.setSmallIcon(JourneyConfig.journeyConfigData.smallIcon)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), JourneyConfig.journeyConfigData.largeIcon))
					.setPriority(Notification.PRIORITY_HIGH)
					.build();
		} else {
			notification = notificationBuilder
					.setContentTitle(JourneyConfig.journeyConfigData.title)
					.setContentText(JourneyConfig.journeyConfigData.message)
					.setSmallIcon(JourneyConfig.journeyConfigData.smallIcon)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), JourneyConfig.journeyConfigData.largeIcon))
					.getNotification();
		}
		startForeground(JourneyConfig.journeyConfigData.noticeId, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused by throwing, so the service can only be used through start commands.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onDestroy() {
		JourneyLocationManager.getInstance().release();
		unregisterReceiver(actionReceiver);
		releaseWakeLock();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Everything in this block runs only on the first start command; later commands just
		// return START_STICKY.
		if (journeyTracker == null) {
			this.acquireWakeLock();
			if (JourneyConfig.journeyConfigData.isForeground) {
				showForegroundNotification();
			}
			journeyTracker = JourneyLocationManager.getInstance();
			journeyTracker.setContext(this);
			journeyTracker.start();
			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (JourneyConfig.phoneInfoData == null) {
				JourneyConfig.phoneInfoData = new PhoneInfo();
			}
			// Without the phone state permission the device id is refused and stays unset.
			try {
				JourneyConfig.phoneInfoData.imei = mTelephonyMgr.getDeviceId();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			IntentFilter actionFilter = new IntentFilter();
			actionFilter.addAction("PingJiaStartJourneyAction");
			actionFilter.addAction("PingJiaStopJourneyAction");
			// From API 33 a receiver registered at runtime needs an export flag;
			// RECEIVER_NOT_EXPORTED limits the start and stop actions to broadcasts from this app.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(actionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(actionReceiver, actionFilter);
			}
		}

		return Service.START_STICKY;
	}

}
