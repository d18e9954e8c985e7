/*
 * Bound service that lets a caller in another process start the pay screen and wait for its
 * result. callBack opens PayMainActivity, resets the shared fields, then polls loop every second
 * until stopPay clears it. stopPay is reached through the static instance set in onCreate and
 * stores a result before clearing loop, and callBack then returns that result.
 */
package com.sybelia.bews.appcenter.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sybelia.bews.pay.activity.PayMainActivity;

public class BewsService extends Service {
	private static BewsService bewsService;
	private String playResult = "";
	/**
	 * volatile so the thread waiting in callBack sees the write made by stopPay on another thread.
	 */
	private volatile boolean loop = true;

	private IBewsService.Stub mBinder = new IBewsService.Stub() {
		@Override
		public int getPid() throws RemoteException {
			return android.os.Process.myPid();
		}

		@Override
		public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
				throws RemoteException {
		}

		@Override
		public void stop(String result) throws RemoteException {

		}

		@Override
		public String callBack(String payInfo) throws RemoteException {
			Intent intent = new Intent(BewsService.this, PayMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("result", payInfo);
			startActivity(intent);
			init();
			// Blocks the calling binder thread; an interrupt is logged and the wait goes on.
			while (loop) {
				try {
					Thread.sleep(1000);
					Log.d("info","----loop  "+loop);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return playResult;
		}

		// 初始化参数
		private void init() {
			playResult = null;
			loop = true;
		}
	};

	public static BewsService getInstance() {
		return bewsService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		bewsService = this;
		loop = true;
		playResult = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void stopPay(String result) {
		this.playResult = result;
		this.loop = false;
	}

}
