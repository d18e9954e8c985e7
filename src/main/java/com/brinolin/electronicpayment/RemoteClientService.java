/*
 * Exposes a binder that lets another process start a payment and wait until it finishes. pay()
 * opens BusinessClientActivity in a new task, resets the shared result and flag, then polls the
 * volatile loop flag once a second. stopPay(), called on the instance published through
 * getInstance(), stores the result and clears the flag, which releases the waiting pay() call with
 * that result.
 */
package com.brinolin.electronicpayment;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.widget.ScreenManager;

/**
 * 供其他客户端绑定的远程服务，实现 IRemoteClientService 中定义的接口。
 */
public class RemoteClientService extends Service {
	private static final String TAG = "RemoteClientService";
	
	/**
	 * Written by stopPay on one thread and read by the polling pay() on a binder thread, so both
	 * fields are volatile.
	 */
	private volatile String playResult = "";
	private volatile boolean loop = true;
	/**
	 * Set in onCreate; getInstance returns null until the service has been created.
	 */
	private static RemoteClientService mRemoteClientService;
	
	public static RemoteClientService getInstance(){
		
		return mRemoteClientService;
	}

	private class Inner extends IRemoteClientService.Stub {

		@Override
		public void basicTypes(int anInt, long aLong, boolean aBoolean,
				float aFloat, double aDouble, String aString)
				throws RemoteException {
			Toast.makeText(getApplication(),
					"RemoteClientService basicTypes()", Toast.LENGTH_SHORT)
					.show();

		}

		@Override
		public int getPid() throws RemoteException {
			return android.os.Process.myPid();
		}

		@Override
		public String pay(String payInfo) throws RemoteException {

			LogGloble.v(TAG, payInfo);
			
			ScreenManager.getScreenManager().popAllActivity();
			
			Intent mIntent = new Intent(
					RemoteClientService.this,
					BusinessClientActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("result", payInfo);
			startActivity(mIntent);
			
			init();
			
			// 等待 stopPay 返回支付结果
			while (loop) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Log.d(TAG, "-pay---playResult--  " + playResult);
			return playResult;
		}

		@Override
		public void stop(String result) throws RemoteException {
			Log.d(TAG, "-pay---result--  " + result);
		}
		/**
		 * 功能描述: 初始化
		 * */
		private void init() {
			playResult = null;
			loop = true;

		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mRemoteClientService = RemoteClientService.this;
		LogGloble.v(TAG, "onCreate()");
		Log.e(TAG, "pluginVersion：8");
		loop = true;
		playResult = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogGloble.v(TAG, "onStart()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogGloble.v(TAG, "onDestroy()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogGloble.v(TAG, "onStartCommand()");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogGloble.v(TAG, "onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogGloble.v(TAG, "onUnbind()");
		return mIBinder;
	}

	private IRemoteClientService.Stub mIBinder = new Inner();
	
	/**
	 * The result is written before loop is cleared, so the poller already sees it when it leaves
	 * its loop.
	 */
	public void stopPay(String result){
		playResult = result;
		loop = false;
	}

}
