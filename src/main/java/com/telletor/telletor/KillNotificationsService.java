package com.telletor.telletor;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Lives as long as the app's task: when the task goes away, the app's notifications go with it.
 */
public class KillNotificationsService extends Service {

	public class KillBinder extends Binder {
		public final Service service;

		public KillBinder(Service service) {
			this.service = service;
		}
	}

	private final IBinder mBinder = new KillBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		stopSelf();
	}
}
