/*
 * Shared helpers: a background fetch of a login image, a timestamp string, a one-button alert and
 * an empty-string test. getRequestImg opens a GET connection to the image address built from
 * BaseControler. It adds the session cookie when one exists, decodes the reply through
 * BaseControler.readImage, and hands the result to the login protocol view on the UI thread.
 */
package com.brinolin.electronicpayment.globle;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.view.protocol.ProtocolLoginView;
import com.brinolin.electronicpayment.widget.CustomDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * 获取图片
	 */
	public static void getRequestImg(final Activity act, String urlPath,
			final int type) {
		// Network work runs on a new thread, since Android forbids it on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					URL url = new URL(BaseControler.BASE_HTTP_URL_IMG
							+ BaseControler.IMG_URL);
					HttpURLConnection urlCon = (HttpURLConnection) url
							.openConnection();
					urlCon.setRequestMethod("GET");
					String MULTIPART_FORM_DATA = "multipart/form-data";
					urlCon.setRequestProperty("Accept-Encoding", "default");
					urlCon.setRequestProperty("Accept-Language",
							"zh-cn,zh;q=0.5");
					urlCon.setRequestProperty("CONNECT", "Keep-Alive");
					urlCon.setRequestProperty("Accept-Charset", "utf-8");
					urlCon.setRequestProperty("Accept", "*/*");
					urlCon.setRequestProperty("Content-Type",
							MULTIPART_FORM_DATA);
					urlCon.setRequestProperty("Login-Type", "user");
					urlCon.setRequestProperty("User-Agent",
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; "
									+ "Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; "
									+ ".NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
					// Both timeouts are 500000 ms, that is 500 seconds.
					urlCon.setReadTimeout(500000);
					urlCon.setConnectTimeout(500000);
					urlCon.setDoOutput(true);
					urlCon.setDoInput(true);
					urlCon.setUseCaches(false);
					if (!BaseControler.isCookieEmpty()) {
						urlCon.setRequestProperty(ConstantGloble.COOKIE,
								BaseControler.getCookieHeader());
					}
					
					final Drawable d = BaseControler.readImage(urlCon);
					// The drawable is applied on the UI thread because views may only be changed
					// there.
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only type 1 has a target; any other type decodes the image and drops
							// it.
							if(type == 1){
								ProtocolLoginView.getInstance().setValidateImg(d);
							}
						}
						
					});
				
				} catch (Exception e) {
					// Any failure is only printed, and the view keeps its previous image.
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * 获取当前格式化时间
	 * 
	 * @return 20120913172846
	 */
	public static String getTime() {
		// Creates a new formatter on each call, in the device's default time zone, since a
		// SimpleDateFormat must not be shared across threads.
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = df.format(new Date());
		return time;
	}

	public static void showTimeOutAlert(Context context, String title,
			String msg) {
		new CustomDialog(context).initSingleButtonDialog().setMessage(msg).setPositiveButton("确定", new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
			}
			
		}).show();
	}

	/**
	 * 判断传入字符串是否为空
	 * 
	 * @param obj
	 * @return true=空，false=非空
	 */
	public static boolean isObjectEmpty(String obj) {
		boolean flag = false;
		// A string of spaces counts as non-empty.
		if (obj == null || "".equals(obj)) {
			flag = true;
		}
		return flag;
	}
}
