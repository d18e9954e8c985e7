/*
 * Checks the installed app version against a server at startup, then either opens the main view or
 * offers an update through a local web page. init shows a blocking wait dialog and calls connect,
 * which posts to the version endpoint on its own thread, buffers the body with getResponse, parses
 * it with getRoot and stores the "app" element's version, text and mustupdate flag through updata.
 * appUpdata then compares that stored version with the locally saved one via versionCompare, and
 * if it is newer, createDownloadDiaog copies bundled html and image assets to external storage and
 * opens the page in a browser activity. All of this passes through static fields, so updata must
 * run before appUpdata reads LAST_VERSION.
 */
package com.brinolin.electronicpayment.httpConnection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.brinolin.electronicpayment.Logo;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.widget.WaittingDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

public class ELEFidgetManager {
	/**
	 * app is the private "appinfo" preferences opened by init, read only for the stored version.
	 */
	static SharedPreferences app, fidgetOrc;
	static int fidgetPos;
	static Resources res;
	/**
	 * Wait dialog created by init or showDialog; connect's finally block dismisses it once the
	 * request ends, whatever the outcome.
	 */
	public static Dialog mainDialog;
	static Context mainAct;
	
	/**
	 * Installed version taken from preferences in init and compared part by part with
	 * LAST_VERSION.
	 */
	static String APP_VERSION;
	/**
	 * Server version set by updata; it stays null until a response with an "app" element has been
	 * parsed, which appUpdata checks before comparing.
	 */
	static String LAST_VERSION; 
	static Activity activity;
	
	static String JS_VERSION;
	static String JS_LAST_VERSION;
	/**
	 * Text of the server's "app" element, shown as the message when the update is optional.
	 */
	static String updataWord;

	static String JS_URL;
	public static final String TAG = ELEFidgetManager.class.getSimpleName();
	public static boolean updata;
	/**
	 * Set by connect when the request throws or the status is not 200; it chooses between
	 * continuing and the exit dialog.
	 */
	public static boolean err;
	/**
	 * 搜索城市 默认id
	 */
	public static String defaultCityID;
	/**
	 * 默认顯示的城市
	 */
	public static String defaultCity;
	/**
	 * 是否网络超时
	 */
	public static boolean timeouted;
	/**
	 * 是否有网络链接
	 */
	public static boolean haveInternetFlag;
	public static ArrayList<HashMap<String, Object>> meumList;

	private static String DOWNLOADPAHT = "/sdcard/elebocmbcs";
	private static String HTML_FILENAME = "ele_boc_ex.html";
	private static String BG_NAME = "bg.jpg";
	/**
	 * Holds the mustupdate attribute, or "" when it is absent; only the exact value "true" makes
	 * the update mandatory.
	 */
	public static String MustUpdate = "";  //是否强制更新
	static Drawable fidgetIcon;
	private Thread downLoadThread;
	/**
	 * Reset by createPd; updataByHand checks it after the request and drops the result if it has
	 * been set meanwhile.
	 */
	private boolean isStop;
	
	/**
	 * logo是否展示完成
	 */
	public static boolean logoEnd;
	private Dialog pd;
	
	
	/**
	 * The HTTP manager is set up first because connect sends its request through
	 * ELEHttpManager.execute; the dialog is shown before connect starts its thread, so it stays up
	 * for the whole request, and init returns at once.
	 */
	public static void init(Activity act) throws InterruptedException {
		ELEHttpManager.init(act);
		activity = act;
		res = act.getResources();
		app = act.getSharedPreferences("appinfo", Activity.MODE_PRIVATE);

		APP_VERSION = app.getString("version", "1.1.3");  //默认程序版本号

		mainDialog = new WaittingDialog(act, R.style.Theme_Dialog, "正在检查版本信息，请稍候!");
		// 手动消失
		mainDialog.setCancelable(false);
		mainDialog.show();
		connect(act);
	}

	/**
	 * Compares dot-separated numeric parts from the left, and the first differing part decides;
	 * true only if the server part is larger. Example: "1.1.3" vs "1.2.0" gives 1=1, then 2>1, so
	 * true. "1.1.3" vs "1.1" compares two equal parts and gives false. A non-numeric part throws
	 * NumberFormatException.
	 */
	public static boolean versionCompare() {
		String[] v = APP_VERSION.split("\\.");
		String[] lv = LAST_VERSION.split("\\.");

		boolean result = false;

		for (int i = 0, l = Math.min(v.length, lv.length); i < l; i++) {
			if (Integer.parseInt(lv[i]) > Integer.parseInt(v[i])) {
				result = true;
				break;
			} else if (Integer.parseInt(lv[i]) < Integer.parseInt(v[i])) {
				break;
			}
		}
		return result;
	}
	/**
	 * 是否需要版本更新
	 */
	public static  boolean  updataFlag;
	/**
	 * Runs the check on a new thread that prepares its own Looper, so dialogs can be built on it;
	 * Looper.loop at the end keeps the thread serving those dialogs, and it is quit only on the
	 * no-update path.
	 */
	public static void connect(final Activity aity) {
		mainAct=aity.getApplicationContext();
		err=false;
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					HttpPost httppost = new HttpPost("https://mbs.bank.example/BocMBCGate/MBCExchangeVersionInfo.do");
					HttpResponse response = ELEHttpManager.execute(httppost,mainAct);
					Log.d("info", "response.getStatusLine().getStatusCode()= "
							+ response.getStatusLine().getStatusCode());
					// Only a 200 response is parsed; any other status is treated as a network
					// error.
					if (response.getStatusLine().getStatusCode() == 200) {
						updata(getResponse(response.getEntity().getContent()),
								mainAct);
					}else{
						err=true;
					}

				} catch (Exception e) {
					e.printStackTrace();
					err=true;
				}finally{
					if(mainDialog!=null&&mainDialog.isShowing()){//消失掉初始化的等待框
			        	mainDialog.dismiss();
					}
					if(!err){ //如果联网成功
						// False also when LAST_VERSION is still null, for example when the reply
						// had no "app" element, so the app goes straight to the main view.
						updataFlag=appUpdata(); 	//是否需要更新
						if(updataFlag){//如果需要更新
							createDownloadDiaog(aity); //dialog中有退出系统操作
						}else{
							Logo.startView();    //如果不需要更新，直接进入主界面
							Looper.myLooper().quit();
						}
					}else{
						// On any failure the user can only confirm, which ends the process.
						new AlertDialog.Builder(aity)
						.setTitle(R.string.severityInfo)
						.setMessage(mainAct.getResources().getString(R.string.net_cannot_use))
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface popdialog, int which) {
								System.exit(0);
							}
						}).show();
					}
				}	
				

				Looper.loop();//启动消息循环
			}
		}.start();
	}
	
	/**
	 * 创建下载dialog
	 * @param act
	 */
	public static void createDownloadDiaog(final Activity act) {
		
		// MustUpdate decides the buttons: with "true" the negative button is logout and exits, and
		// the fixed mandatory text is shown; otherwise it is cancel, which continues to
		// Logo.startView, and updataWord is shown.
		final Context con=act.getApplicationContext();
		int downloadId = R.string.download;
		int cancleId;
		String updataInfo;
		if(MustUpdate.equals("true")){
			cancleId = R.string.logout;
			updataInfo = con.getResources().getString(R.string.mustupdata_info);
		}else{
			cancleId = R.string.cancle;
			updataInfo =updataWord;
		}
        new AlertDialog.Builder(act).setTitle("提示信息").setMessage(updataInfo)
                .setPositiveButton(downloadId, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                		// Nothing further happens unless both assets were copied to external
                		// storage.
                		if(CheckDownLoadFile(con)){
    						//删除已下载的安装包
    						String sdcardpath = Environment.getExternalStorageDirectory().getAbsolutePath();
    						// Deletes earlier packages from the download folder: bocmbcs.apk,
    						// bocmbcs-1.apk to bocmbcs-9.apk, and bocmbcs-i-j.apk for i 0..9 and j
    						// 0..4, sixty names in all.
    						for (int i = 0; i < 10; i++) {
    							for (int j = 0; j < 5; j++) {
    								File file = new File(sdcardpath + File.separator + "download" + File.separator + "bocmbcs" + "-" + i + "-" +j + ".apk");
    								if(file.exists()){
    									file.delete();
    								}
    							}
    							if(i==0){
    								File file  =new File(sdcardpath + File.separator + "download" + File.separator + "bocmbcs" + ".apk");
    								if(file.exists()){
    									file.delete();
    								}
    							}else{
    								File file = new File(sdcardpath + File.separator + "download" + File.separator + "bocmbcs" + "-" + i + ".apk"); 
    								if(file.exists()){
    									file.delete();
    								}
    							}
    						}
    						Intent  intent=new Intent();

    						intent.setAction("android.intent.action.VIEW");
    						String  html="file://"+DOWNLOADPAHT+"/"+HTML_FILENAME;
    						Uri CONTENT_URI_BROWSERS = Uri.parse("http://www.baidu.com/");
    						  intent.setData(CONTENT_URI_BROWSERS);  
    						  intent.addCategory(Intent.CATEGORY_BROWSABLE);

	     					   // Used only to ask the package manager which activities can view a
	     					   // web URL, i.e. the installed browsers.
	     					   Intent mIntent= new Intent("android.intent.action.VIEW"); 
	     						PackageManager packageManager = act.getPackageManager();
	     					   
	     					   mIntent.setData(CONTENT_URI_BROWSERS);   
    						   
	     					    List<ResolveInfo> list = packageManager.queryIntentActivities(mIntent, 0);
	     					    
	     					    // With no browser found the click returns without opening the page
	     					    // or finishing the activity.
	     					    if(list==null||list.size()==0){
	     					    	return;
	     					    }
	     					  
	     					   ResolveInfo defaultresolveInfo=null;
	     					    // An activity whose name contains "BrowserActivity" wins and ends
	     					    // the search; otherwise the last match on the other name test is
	     					    // kept, and failing both, the first entry.
	     					    for(ResolveInfo resolveInfo:list){

	     					        String activityName = resolveInfo.activityInfo.name;
	     					        
	     							if(activityName.contains("chrome")){
	     								defaultresolveInfo=resolveInfo;
	     							}
	     							if(activityName.contains("BrowserActivity")){
	     								defaultresolveInfo=resolveInfo;
	     								break;
	     							}
	     						}
	     					   
	     					  if(defaultresolveInfo==null) defaultresolveInfo=list.get(0);
	     					   // Starts from the chosen package's launch intent, pins it to the
	     					   // exact activity and points it at the copied html file, then
	     					   // finishes the current activity.
	     					   Intent  intent1 = packageManager.getLaunchIntentForPackage(defaultresolveInfo.activityInfo.packageName); 
	 						   ComponentName comp=new ComponentName(defaultresolveInfo.activityInfo.packageName,defaultresolveInfo.activityInfo.name);
	 						   intent1.setAction("android.intent.action.VIEW");
	 						   intent1.addCategory(Intent.CATEGORY_BROWSABLE);
	 						  intent1.setComponent(comp);
	 						  Uri CONTENT_URI_BROWSERS1 = Uri.parse(html);
	 						 intent1.setData(CONTENT_URI_BROWSERS1); 
	 						   act.startActivity(intent1); 
	 						  act.finish();
    					}
                	}
                })
                .setNegativeButton(cancleId, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                		if(MustUpdate.equals("true")){
                			System.exit(0);
                		}else{
                			Logo.startView();
                		}
                	}
                })
                .show();
	}
	/**
	 * 检测下载文件
	 * @param context
	 */
	public static boolean CheckDownLoadFile(Context context){
		// Each asset is copied in its own try, so a failed html write still lets the image copy
		// run, and either failure clears flag.
		String sdcardExist = Environment.getExternalStorageState();
    	boolean flag;
    	// Returns true only when storage is mounted and both assets are copied.
    	if(sdcardExist.equals(Environment.MEDIA_MOUNTED)){
    		flag = true;
    		//若sdcard存在写入文件，getResources().getAssets()获取AssectManage对象
    		AssetManager assetManager = context.getResources().getAssets();
    		try {
    			
    			InputStream inStream = assetManager.open(HTML_FILENAME);
    			// The html is read into a String and written back as bytes, both using the
    			// platform default charset.
    			String result = inputStream2String(inStream);
    			try {
    				sdwrite(HTML_FILENAME, result.getBytes(), DOWNLOADPAHT);
				} catch (Exception e) {
					flag = false;
				}
    			inStream.close();
    			
    			 inStream = assetManager.open(BG_NAME);
    			try {
    				sdwriteJPG(BG_NAME, inStream, DOWNLOADPAHT);
				} catch (Exception e) {
					flag = false;
				}
    			inStream.close();
    		} catch (IOException e) {
    			flag = false;
    		}
    	}else{
    		//设置文件打不开的提示信息
    		flag = false;
			String insert_sdcard = context.getResources().getString(R.string.please_insert_sdCard);
    		Toast.makeText(context, insert_sdcard, Toast.LENGTH_SHORT).show();
    	}
    	return flag;
	}
	
	
	/**
	 * 将字节流写进入sdcard文件
	 * 
	 * @param name
	 * @param content
	 * @param path
	 * @throws Exception
	 */
	public static void sdwrite(String name, byte[] content, String path)
			throws Exception {
		// Missing folders are created, and an existing file of the same name is overwritten.
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File save = new File(dir, name);
		// 写入SD卡
		FileOutputStream outputStream = new FileOutputStream(save);
		outputStream.write(content);
		outputStream.close();
	}

	/**
	 * 将输入流写进入sdcard文件
	 * 
	 * @param name
	 * @param inStream
	 * @param path
	 * @throws Exception
	 */
	public static void sdwriteJPG(String name, InputStream inStream, String path) throws Exception {
		File file = new File(path);  
        if (!file.exists()) {  
            file.mkdirs();    
        }  
        File f = new File(file,name);  
        // 写入SD卡  
         //将输入流读取为bitmap对象  
        if (inStream != null) {  
            try {  
                // The image is decoded and re-compressed as JPEG at quality 78, so the copy is not
                // byte-identical to the asset.
                Bitmap image = BitmapFactory.decodeStream(inStream);  
                FileOutputStream bos = new FileOutputStream(f);  
                image.compress(Bitmap.CompressFormat.JPEG, 78, bos);  
                bos.flush();  
                bos.close();  
            } catch (FileNotFoundException e) {  
            } catch (IOException e) {  
            }  
        }  
	}
	/**  
	* 将一个InputStream里面的数据写入到String  
	* @param in  
	* @return  
	* @throws IOException  
	*/ 
	private static String inputStream2String(InputStream in) throws IOException {  
		// Reads one byte at a time until end of stream; toString decodes with the default charset.
		ByteArrayOutputStream out = new ByteArrayOutputStream();  
		for (int i = -1; (i = in.read()) != -1; ) {  
			out.write(i);  
		}  
		return out.toString();  
	}  
	 

	/**
	 * Only resets isStop; no dialog is built here.
	 */
	public void createPd(Context context) {
		isStop = false;
	}

	public void createDownloadPd(Context context) {

		isStop = false;
	}

	/**
	 * Repeats the version request on its own Looper thread and stores the result through updata
	 * without comparing versions; exceptions are ignored.
	 */
	public void updataByHand(final Context context) {
		createPd(context);
		final Context con = context;
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					HttpPost httppost = new HttpPost("https://mbs.bank.example/BocMBCGate/MBCExchangeVersionInfo.do");
					HttpResponse response = ELEHttpManager.execute(httppost,con);
					if (isStop) {
						return;
					}
					if (response.getStatusLine().getStatusCode() == 200) {
						if (isStop){
							return;
						}
						updata(getResponse(response.getEntity().getContent()),
								con);
						pd.dismiss();
					}
				} catch (Exception e) {
				}
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * 打开html文件intent
	 */
	public static Intent getHtmlFileIntent( String Path ){
		Uri uri = Uri.parse( Path ).buildUpon().encodedAuthority( "com.android.htmlfileprovider" ).scheme( "content" ).encodedPath( Path ).build();
		Intent intent = new Intent( "android.intent.action.VIEW" );
		intent.setDataAndType(uri,"text/html");
		return intent;
	}
	
	/**
	 * When updata is set, shows an indeterminate progress dialog that cannot be cancelled and
	 * marks logoEnd; otherwise it only runs appUpdata.
	 */
	public static void showDialog(Context main) {
		mainAct = main;
		if (ELEFidgetManager.updata) {
			mainDialog = ProgressDialog.show(main, "",main.getResources().getString(R.string.checkVersion), true,false);
			mainAct = main;
			logoEnd=true;
		} else {
			appUpdata();
		}
	}

	/**
	 * Copies in 8 KB chunks, flushing after each; the input stream is left open for the caller.
	 */
	public static void writeFile(InputStream is, File f) throws Exception {
		FileOutputStream os = new FileOutputStream(f);

		byte b[] = new byte[8192];
		int len;

		while ((len = is.read(b)) != -1) {
			os.write(b, 0, len);
			os.flush();
		}

		os.close();
	}

	/**
	 * Walks only the root's direct children; getElement gives null for non-element children such
	 * as text, which are skipped. If several "app" elements appear, the last one wins; a missing
	 * version attribute leaves LAST_VERSION null, so appUpdata returns false.
	 */
	static void updata(InputStream is, Context context) throws Exception {
		
		Element root = getRoot(is);

		for (int i = 0, l = root.getChildCount(); i < l; i++) {
			Element e = root.getElement(i);

			if (e == null)
				continue;

			String tag = e.getName();
			if (tag.equals("app")) {
				LAST_VERSION = e.getAttributeValue(null, "version");
				// First child text of the element, used as the optional update message.
				updataWord=e.getText(0);
				MustUpdate = e.getAttributeValue(null,"mustupdate");
				if (MustUpdate == null) MustUpdate = "";

			} 
		}
	}

	/**
	 * Parses the whole stream as UTF-8 into a kDOM document; any parse error is swallowed and null
	 * is returned.
	 */
	public static Element getRoot(InputStream is) {
		Element element = null;
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(is, "UTF-8");

			Document doc = new Document();
			doc.parse(parser);

			element = doc.getRootElement();

		} catch (Exception e) {}
		return element;
	}

	/**
	 * Joins the body's lines with the line breaks removed, logs it, and returns it as a fresh
	 * UTF-8 stream for getRoot; the reader itself decodes with the default charset.
	 */
	static InputStream getResponse(InputStream is) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuffer sb = new StringBuffer("");
		String line = null;
		while (null != (line = br.readLine())) {
			sb.append(line);
		}
		String s=sb.toString();
		LogGloble.d("info", "s=====  "+s);
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}

	/**
	 * The null check keeps versionCompare from splitting a version that has not been received.
	 */
	public static boolean appUpdata() {
		return LAST_VERSION!=null&&versionCompare();
	}

}
