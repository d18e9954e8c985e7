/*
 * Hosts the app's single screen: controllers place their views in a shared container, and a view
 * stack records what is shown so that back navigation and the finishView/popView calls can return
 * to earlier views. A left popup menu switches between four sections, indexed 0 to 3. The chosen
 * section is kept in LayoutValue.LEWFTMENUINDEX, which onCreate, onNewIntent, the menu and
 * onBackPressed all read or write. The launching intent's type picks the first section. The
 * activity also acts as the SipBox delegate, scrolling the layout so that the secure keyboard does
 * not cover its input box. The static instance set in onCreate lets other classes reach this
 * activity.
 */
package com.brinolin.electronicpayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cfca.mobile.sip.CFCASipDelegator;
import cfca.mobile.sip.SipBox;

import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.controler.CommonQueryControler;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.controler.ele.ElectronicControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.ImageAndText;
import com.brinolin.electronicpayment.globle.LayoutValue;
import com.brinolin.electronicpayment.globle.LeftSideListAdapter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.globle.ViewStack;
import com.brinolin.electronicpayment.utils.DeviceUtils;
import com.brinolin.electronicpayment.view.quickpay.QuickpayMainView;
import com.brinolin.electronicpayment.view.quickpay.QuickpayQueryLoginView;
import com.brinolin.electronicpayment.widget.CustomDialog;
import com.brinolin.electronicpayment.widget.ScreenManager;

import java.util.ArrayList;

public class Main extends Activity implements CFCASipDelegator {
	/**
	 * Set in onCreate; getInstance() returns null before any Main is created and the most recently
	 * created one afterwards.
	 */
	private static Main main = null;
	public ImageView btn_quit;
	public TextView text_version;
	public TextView text_tel;
	private Intent intent;
 	/**
 	 * The top of this stack is the view shown in container: setView pushes, and back, finishView
 	 * and popView pop.
 	 */
 	private ViewStack viewStack;
	private CustomDialog quitDialog;
	/**
	 * Replaced with a new window every time initLeftSideList runs.
	 */
	protected PopupWindow leftMenuPopupWindow = null;
	/**包含xml的总布局*/
	private RelativeLayout container;
	/** id.main的总布局 */
	private RelativeLayout mContainer;
 	/**
 	 * The close/change sheet from showCloseOrChangeFunction; each of its button handlers dismisses
 	 * it and then sets it to null.
 	 */
 	private PopupWindow popupWindow;
	private Button btn_show;
	private LeftSideListAdapter leftAdapter;
	private LinearLayout layout;
	private Button mBtnClose;
	private Button mBtnChange;
	private Button mBtnCancle;
	/**
	 * Screen position of that sheet, worked out once in onCreate.
	 */
	private int x;
	private int y;
	/**
	 * The SipBox that last reported beforeKeyboardShow; touching btn_show hides its keyboard.
	 */
	public SipBox mSipBox;
	/**
	 * These three listeners load the same entry views that menu positions 0, 1 (without plugin
	 * start) and 2 load.
	 */
	View.OnClickListener btnClick1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ElectronicControler.getInstance().loadView(100, null);
		}
	};
	View.OnClickListener btnClick2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ProtocolControler.getInstance().loadView(-1, null);
		}
	};
	View.OnClickListener btnClick3 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			QuickpayControler.getInstance().loadView(0, null);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       
		// A quarter of the display width, and the height minus 310. On a 1280-high display y is
		// 970, so a 310-high sheet placed there ends at the screen bottom.
		x = getWindowManager().getDefaultDisplay().getWidth() / 4;
		y = getWindowManager().getDefaultDisplay().getHeight() - 310;
		setContentView(R.layout.main);

		ScreenManager.getScreenManager().pushActivity(this);
		LogGloble.d("Main","width="+DeviceUtils.getDisplayWidth(this) +"   height="+DeviceUtils.getDisplayHeight(this));
		// Assigned before any controller loads a view, so getInstance() already returns this
		// activity during those calls.
		main = this;
		viewStack = new ViewStack();
		DataCenter.getInstance().setAct(this);
		container = (RelativeLayout) findViewById(R.id.container);
		mContainer = (RelativeLayout) findViewById(R.id.main);
		btn_quit = (ImageView) findViewById(R.id.btn_bottom_right_quit);
		text_version = (TextView) findViewById(R.id.text_bottom_right_version);
		text_version.setText(getVersionCode());
		text_tel = (TextView) findViewById(R.id.text_bottom_tel);
		intent = getIntent();
		// Must run before the branches below, because it creates the leftAdapter they highlight.
		initLeftSideList(this, getImageAndText());
		// The intent type picks the section: ONLINE is 0, PRO is 1, QUICK is 2 and QUERY is 3.
		// Each branch records the index, highlights the menu item and loads that section's first
		// view; any other type loads nothing.
		if (intent.getType().equals("ONLINE")) {
			LayoutValue.LEWFTMENUINDEX = 0;
			leftAdapter.dataChanged(0);
			ElectronicControler.getInstance().loadView(100, null);
			if (DataCenter.getInstance().isPluginStart()) {
				DataCenter.getInstance().setOnlineLogin(true);
			}
		} else if (intent.getType().equals("PRO")) {
			LayoutValue.LEWFTMENUINDEX = 1;
			leftAdapter.dataChanged(1);
			// Without plugin start, view -1 is loaded. With it, online login is marked and view 28
			// is loaded.
			if (!DataCenter.getInstance().isPluginStart()) {
				ProtocolControler.getInstance().loadView(-1, null);	
			}else {
				DataCenter.getInstance().setOnlineLogin(true);
				ProtocolControler.getInstance().loadView(28, null);
			}
		} else if (intent.getType().equals("QUICK")) {
			LayoutValue.LEWFTMENUINDEX = 2;
			leftAdapter.dataChanged(2);
			QuickpayControler.getInstance().loadView(0, null);
			// An existing quick-pay login shows the quit button with type 500, so quitting runs
			// quickpayExit.
			if (QuickpayMainView.isLogin) {
				getInstance().setQuitButtonShow(500);
			}
		} else if (intent.getType().equals("QUERY")) {
			if (DataCenter.getInstance().isPluginStart()) {
				DataCenter.getInstance().setOnlineLogin(true);
			}
			LayoutValue.LEWFTMENUINDEX = 3;
			leftAdapter.dataChanged(3);
			CommonQueryControler.getInstance().loadView(1, null);
		}
		// Dials the number shown in text_tel directly through a CALL intent, which needs the
		// CALL_PHONE permission.
		text_tel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				String phone = text_tel.getText().toString();
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" +phone));
				startActivity(intent);
			}
		});
	}

	protected void onResume() {
		super.onResume();

	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent() keeps the first intent until it is replaced: the new type must be read.
		setIntent(intent);
		Intent intent1 = getIntent();
		// Rebuilds the popup and adapter, then repeats the section choice from onCreate. Unlike
		// onCreate, the ONLINE and QUERY branches here do not set online login.
		initLeftSideList(this, getImageAndText());
		if (intent1.getType().equals("ONLINE")) {
			LayoutValue.LEWFTMENUINDEX = 0;
			leftAdapter.dataChanged(0);
			ElectronicControler.getInstance().loadView(100, null);
		} else if (intent1.getType().equals("PRO")) {
			LayoutValue.LEWFTMENUINDEX = 1;
			leftAdapter.dataChanged(1);
			if (!DataCenter.getInstance().isPluginStart()) {
				ProtocolControler.getInstance().loadView(-1, null);	
			}else {
				ProtocolControler.getInstance().loadView(28, null);
			}
		} else if (intent1.getType().equals("QUICK")) {
			LayoutValue.LEWFTMENUINDEX = 2;
			leftAdapter.dataChanged(2);
			QuickpayControler.getInstance().loadView(0, null);
			if (QuickpayMainView.isLogin) {
				getInstance().setQuitButtonShow(500);
			}
		} else if (intent1.getType().equals("QUERY")) {
			LayoutValue.LEWFTMENUINDEX = 3;
			leftAdapter.dataChanged(3);
			CommonQueryControler.getInstance().loadView(1, null);
		}
	}

	/**
	 * Swaps the version text for the quit icon. The type captured here picks what confirming logs
	 * out: -200 for online banking, -2 for the protocol section, 500 for quick pay, and anything
	 * else for common query, which is then reloaded.
	 */
	public void setQuitButtonShow(final int type){
		btn_quit.setVisibility(View.VISIBLE);
		text_version.setVisibility(View.GONE);
		btn_quit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A new dialog is built on each tap; the inner listeners dismiss whichever one the
				// field holds.
				quitDialog = new CustomDialog(Main.getInstance());
				quitDialog.initCommonDialog().setPositiveButton("确定",new View.OnClickListener() {
							public void onClick(View arg0) {
								getInstance().btn_quit.setVisibility(View.GONE);
								getInstance().text_version.setVisibility(View.VISIBLE);
								switch (type) {
								case -200:
									DataCenter.getInstance().setOnlineLogin(false);
									BaseControler.logout();
									ElectronicControler.getInstance().loadView(100, null);
									break;
								case -2:
									ProtocolControler.getInstance().loginOut();
									break;
								case 500:
									quickpayExit();
									QuickpayControler.getInstance().loadView(0, null);
									break;
								default:
									BaseControler.logout();
									CommonQueryControler.getInstance().loadView(1, null);
									break;
								}
								quitDialog.dismiss();
							}
						}).setNegativeButton("取消",new View.OnClickListener() {
							public void onClick(View arg0) {
								quitDialog.dismiss();
							}
						}).setMessage("确定要退出登录？").show();
				
			}
		});
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the view references the stack still holds.
		viewStack.clear();
		LogGloble.d("Main", "onDestroy method is called!");
	}

	/** 删除container组件中所有的子组件 */
	public void removeContainer() {
		if (container != null) {
			container.removeAllViews();
	
		}
	}

	@Override
	public void onBackPressed() {
		// With exactly two views in the query section, going back logs out and reloads the query
		// start view. In every other case the top is popped and the new top is shown: [A,B,C]
		// becomes [A,B] and B appears.
		if (viewStack.size() >= 2) {
			if (LayoutValue.LEWFTMENUINDEX == 3&&viewStack.size()==2) {
				getInstance().btn_quit.setVisibility(android.view.View.GONE);
				getInstance().text_version.setVisibility(android.view.View.VISIBLE);
				viewStack.clear();
				BaseControler.logout();
				CommonQueryControler.getInstance().loadView(1, null);
			} else {
				viewStack.pop();
				container.removeAllViews();
				container.addView(viewStack.peek());
			}
		} else {
			// With one view or none, each section exits in its own way. Section 1 without plugin
			// start logs out and stays open. Quick pay clears its state first, and online banking
			// logs out first unless started as a plugin.
			if (LayoutValue.LEWFTMENUINDEX == 1) {
				if (!DataCenter.getInstance().isPluginStart()) {
					ProtocolControler.getInstance().loginOut();
				}else {
					finish();
				}
			}else if(LayoutValue.LEWFTMENUINDEX==2){
				quickpayExit();
				finish();
				
			//退出在线银行时，注销后再退出
			}else if(LayoutValue.LEWFTMENUINDEX==0){
			    if (!DataCenter.getInstance()
                        .isPluginStart()) {
                    DataCenter.getInstance().setOnlineLogin(false);
                    BaseControler.logout();
                }
			    finish();
			}else {
				finish();
			}
		}
	}

	/** 压栈 */
	public void setView(View v) {
		// A view that already has a parent is neither pushed nor shown; only a parentless view is
		// pushed and made the container's sole child.
		if (v.getParent() != null) {
			LogGloble.d("Main", "this view has a parent!");
		} else {
			LogGloble.d("Main", "this view has not parent!");
			if (v != null) {
				viewStack.push(v);
				container.removeAllViews();
				container.addView(v);
			}
		}
	}

	/**
	 * 退出view
	 */
	public void finishView() {

		// The container is emptied first. With fewer than two views nothing is re-added and the
		// protocol logout runs.
		container.removeAllViews();
		if (viewStack.size() >= 2) {
			viewStack.pop();
			container.addView(viewStack.peek());
		} else {
			ProtocolControler.getInstance().loginOut();

		}

	}

	public void finishView(int number) {
		// Repeats the single-step finish number times; zero or less does nothing. For example, 2
		// on [A,B,C] leaves A shown, and every step taken with fewer than two views calls loginOut
		// again.
		for (int i = 0; i < number; i++) {
			container.removeAllViews();
			if (viewStack.size() >= 2) {
				viewStack.pop();
				container.addView(viewStack.peek());
			} else {
				ProtocolControler.getInstance().loginOut();

			}
		}
	}
	
	/**
	 * 弹出栈顶的view后，将指定的view显示在容器中
	 * 
	 * @param view
	 */
	public void finishView(View view){
		// The given view is shown but not pushed, so the stack loses its top without gaining this
		// view.
		if(!viewStack.empty()){
			viewStack.pop();
		}
		container.removeAllViews();
		container.addView(view);
	}

	/**
	 * 出栈
	 */
	public void popView() {
		// Changes only the stack; the container keeps showing whatever it held.
		if (!viewStack.empty()) {
			viewStack.pop();
		}
	}

	/**
	 * 出栈num个view，栈中数量不足时只打印错误
	 * 
	 * @param num
	 */
	public void popView(int num) {
		// All or nothing: asking for more views than the stack holds, such as 4 from 3, prints a
		// trace and pops none.
		int size = viewStack.size();
		if (size < num) {
			new RuntimeException("view栈错误").printStackTrace();
		} else {
			for (int i = 0; i < num; i++) {
				viewStack.pop();
			}
		}
	}

	/**
	 * 出栈endIndex - startIndex + 1个view，参数不合法时只打印错误
	 * 
	 * @param startIndex
	 *            开始index
	 * @param endIndex
	 *            结束index
	 */
	public void popView(int startIndex, int endIndex) {
		// Pops endIndex - startIndex + 1 views. For example, (1,3) with 3 views passes every check
		// (3<3, 3<=2 and 1>=3 are all false) and pops all 3. Because startIndex must be below
		// endIndex, at least two views are popped.
		int num = endIndex - startIndex;
		int size = viewStack.size();
		if (size < endIndex || size <= num || startIndex >= endIndex) {
			new RuntimeException("view栈错误").printStackTrace();
		} else {
			for (int i = 0; i <= num; i++) {
				viewStack.pop();
			}
		}
	}

	/**
	 * 清空栈
	 */
	public void clearViewStack() {
		viewStack.clear();
	}

	/**
	 * 获取栈的数量
	 * 
	 * @return
	 */
	public int viewStackSize() {
		return viewStack.size();
	}

	public static Main getInstance() {
		return main;
	}

	@Override
	public void afterKeyboardHidden(SipBox arg0, int arg1) {
		LogGloble.d("Main", "afterKeyboardHidden  is  called");
		// Undoes the scroll applied in beforeKeyboardShow.
		mContainer.scrollTo(0, 0);
	}

	@Override
	public void beforeKeyboardShow(SipBox arg0, int arg1) {
		LogGloble.d("Main","beforeKeyboardShow  is  called");
		// arg1 is taken as the keyboard height. If the box ends at 1080 on a 1280 window, the gap
		// below it is 200, and a 500 keyboard scrolls the layout up 300.
		int[] location = new int[2];
		arg0.getLocationOnScreen(location);
		int y = location[1];
		int bottom = getWindowHeight() - (y + arg0.getHeight());
		if (bottom < arg1) {
			mContainer.scrollTo(0, (arg1 - bottom));
		}
		mSipBox = arg0;
		
	}

	/**
	 * Returns the default display's full height, which is compared with screen coordinates above.
	 */
	private int getWindowHeight() {

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);

		return getWindowManager().getDefaultDisplay().getHeight();

	}

	public void showPopupWindow() {
		showLeftPopupList();

	}

	/**
	 * Must run after showCloseOrChangeFunction has found the three buttons. Close requests data
	 * 154, change loads view 200, and cancel only dismisses.
	 */
	private void setUpClicks() {
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				ElectronicControler.getInstance().getData(154, null);
			}
		});

		mBtnChange.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				ElectronicControler.getInstance().loadView(200, null);}
		});
		
		mBtnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	@Override
	public void afterClickDown(SipBox arg0) {
		((SipBox) arg0).hideSecurityKeyBoard();
		LogGloble.d("Main","afterClickDown  is  called");
		
	}

	/**
	 * 初始化左边弹出菜单
	 * 
	 * @param context
	 */
	public void initLeftSideList(Context context,
			ArrayList<ImageAndText> listData) {
		// 创建弹出框
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.leftpopuplayout, null);
		// btn_show comes from the activity layout, while btn_hide and the list come from the
		// inflated popup layout.
		btn_show = (Button) findViewById(R.id.btn_show);
		leftMenuPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		leftMenuPopupWindow.setOutsideTouchable(true);
		leftMenuPopupWindow.setFocusable(false);
		leftMenuPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_00));
		LayoutValue.SCREEN_WIDTH=DeviceUtils.getDisplayWidth(this);
		LayoutValue.CONTENTHEIGHT=DeviceUtils.getDisplayHeight(this);	
		// Initial size uses integer division: with a 1280 height and 720 width, this gives 182 -
		// 172 = 10 pixels high and 240 wide. showLeftPopupList overrides both before showing.
		int popupHeight=(LayoutValue.CONTENTHEIGHT/7)-(LayoutValue.SCREEN_WIDTH*6/25);	
		leftMenuPopupWindow.setHeight(popupHeight); 
		leftMenuPopupWindow.setWidth(LayoutValue.SCREEN_WIDTH/3);
		leftMenuPopupWindow.setAnimationStyle(R.style.popuwindow_downin_upOut_Animation);

		Button btn_hide = (Button) popupView.findViewById(R.id.btn_hide);
		// On ACTION_DOWN, both the secure and the system keyboards are hidden. Every touch event
		// reaches showLeftPopupList and is consumed.
		btn_show.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if (null != mSipBox) {
						mSipBox.hideSecurityKeyBoard();
					}
					hideSoftKeyBoard(true);
				}
				showLeftPopupList();
				return true;
			}
		});
		btn_hide.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dismissLeftListPop();
				}
				return true;
			}
		});

		ListView leftSideListView = (ListView) popupView.findViewById(R.id.lv_main);
		leftSideListView.setFocusable(true);
		leftSideListView.setClickable(true);
		// Passes the current section index so that the adapter can highlight it.
		leftAdapter = new LeftSideListAdapter(this, listData,LayoutValue.LEWFTMENUINDEX);
		leftAdapter.setItemClickListner(new View.OnClickListener() {
			public void onClick(View v) {
				leftMenuPopupWindow.dismiss();
				// The adapter must tag each row with an Integer position, or this cast fails.
				int position = ((Integer) v.getTag()).intValue();
				//离线邮保的登录状态刷新
				if(position!=1&&DataCenter.getInstance().getProLogin()!=-1){
					viewStack.clear();
					DataCenter.getInstance().setProLogin(-1);
					BaseControler.clearCookieMap();
					DataCenter.getInstance().clearConversation();
					
				//在线银行的登录状态刷新
				}else if(position!=0&&DataCenter.getInstance().isOnlineLogin()){
					DataCenter.getInstance().setOnlineLogin(false);
					BaseControler.logout();
					getInstance().btn_quit.setVisibility(View.GONE);
					getInstance().text_version.setVisibility(View.VISIBLE);
				//快捷支付的登录状态刷新
				}else if(position!=2&&QuickpayMainView.isLogin){
					quickpayExit();
					getInstance().btn_quit.setVisibility(View.GONE);
					getInstance().text_version.setVisibility(View.VISIBLE);
				//通用查询的登录状态刷新
				}else if(position!=3&&CommonQueryControler.getInstance().isCommonQueryLogin()){
					CommonQueryControler.getInstance().logout();
				}
				// Loads the chosen section, then records and highlights it. A position outside 0
				// to 3 loads nothing, but the logout above has already run.
				switch (position) {
				case 0:
					ElectronicControler.getInstance().loadView(100, null);	
				  LayoutValue.LEWFTMENUINDEX = position;
				  leftAdapter.dataChanged(position);
					break;
				case 1:
					if(!DataCenter.getInstance().isPluginStart()){
						ProtocolControler.getInstance().loadView(-1, null);
					}else {
						ProtocolControler.getInstance().loadView(28, null);
					}
					LayoutValue.LEWFTMENUINDEX = position;
					leftAdapter.dataChanged(position);
					break;
				case 2:
					QuickpayControler.getInstance().loadView(0, null);
					LayoutValue.LEWFTMENUINDEX = position;
					leftAdapter.dataChanged(position);
					break;
				case 3:
					CommonQueryControler.getInstance().loadView(1, null);
					LayoutValue.LEWFTMENUINDEX = position;
					leftAdapter.dataChanged(position);
					break;

				default:
					break;
				}
				// When started as a plugin, online login is marked after every menu choice.
				if(DataCenter.getInstance().isPluginStart()){
					DataCenter.getInstance().setOnlineLogin(true);
				}
			}
		});
		leftSideListView.setAdapter(leftAdapter);
	}

	private void dismissLeftListPop() {

		Log.i("tag", "showLeftPopupList------->");

		if (leftMenuPopupWindow != null && leftMenuPopupWindow.isShowing()) {
			leftMenuPopupWindow.dismiss();
		}
	}

	private void showLeftPopupList() {
		
		
		// The menu appears only while btn_show is visible. Its height becomes the container's
		// measured height, which is 0 before layout, and its width becomes SCREEN_WIDTH/5+30, so a
		// 720 width gives 174.
		if (btn_show != null && btn_show.getVisibility() == View.VISIBLE) {
			RelativeLayout slidingLL =(RelativeLayout) findViewById(R.id.container);
			if (slidingLL != null) {
				leftMenuPopupWindow.setHeight(slidingLL.getMeasuredHeight());
				leftMenuPopupWindow.setWidth(LayoutValue.SCREEN_WIDTH / 5+30);

			}
			leftMenuPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.TOP | Gravity.LEFT, 0,(int) this.getResources().getDimension(R.dimen.btn_bottom_width2));


		}

	}

	/**
	 * The order here must match positions 0 to 3 used by the menu switch and LEWFTMENUINDEX.
	 */
	public ArrayList<ImageAndText> getImageAndText() {
		ArrayList<ImageAndText> isForexStorageCashLeftList = new ArrayList<ImageAndText>();

		ImageAndText icon1 = new ImageAndText(R.drawable.icon_left_sjzf,getResources().getString(R.string.phone_zhpay_mehtod_one1));
		ImageAndText icon2 = new ImageAndText(R.drawable.icon_left_xyzf,getResources().getString(R.string.zhpay_mehtod_two));
		ImageAndText icon3 = new ImageAndText(R.drawable.icon_left_zykf,getResources().getString(R.string.zhpay_mehtod_three));
		ImageAndText icon4 = new ImageAndText(R.drawable.icon_left_chaxun,getResources().getString(R.string.zhpay_mehtod_four));
		isForexStorageCashLeftList.add(icon1);
		isForexStorageCashLeftList.add(icon2);
		isForexStorageCashLeftList.add(icon3);
		isForexStorageCashLeftList.add(icon4);
		return isForexStorageCashLeftList;

	}

	/**
	 * Builds a new sheet on every call: full display width, 310 high when SCREEN_WIDTH is at most
	 * 480 and 640 otherwise, placed at the x and y from onCreate.
	 */
	public void showCloseOrChangeFunction() {

		layout =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog, null);
		mBtnClose = (Button) layout.findViewById(R.id.btn_close);
		mBtnChange = (Button) layout.findViewById(R.id.btn_change);
		mBtnCancle = (Button) layout.findViewById(R.id.btn_cancel);
		popupWindow = new PopupWindow(this);
		// PopupWindow needs a background drawable so that outside touches dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
		if (LayoutValue.SCREEN_WIDTH<=480) {
			popupWindow.setHeight(310);
		}else{
			popupWindow.setHeight(640);
		}
		
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.LEFT|Gravity.TOP, x, y);

		setUpClicks();
	}
	
	/**
	 * Resets the quick-pay login flags and the two quick-pay caches in DataCenter, then ends the
	 * shared session.
	 */
	private void quickpayExit(){

		QuickpayMainView.isLogin = false;
		QuickpayMainView.isClose = false;
		QuickpayMainView.isOpen = false;
		QuickpayQueryLoginView.isQueryLogin = false;
		DataCenter.getInstance().setmCPayOpenEdittextCache(null);
		DataCenter.getInstance().setmCPayCardPaymentVerify(null);
		BaseControler.logout();
	}

	/**
	 * Re-highlights the menu from the shared index. Before initLeftSideList has run, it only logs.
	 */
	public void dataChanged() {
		if (leftAdapter != null) {

			leftAdapter.dataChanged(LayoutValue.LEWFTMENUINDEX);
		} else {
			LogGloble.d("Main.java", "leftAdapter is null");
		}

	}

	public void hideSoftKeyBoard(boolean init) {
		View v = getWindow().peekDecorView();
		// Hides the keyboard only when init is true and the decor view exists; otherwise it only
		// logs.
		if (v != null && init) {
			InputMethodManager inputManager;
			inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} else {
			LogGloble.i("Main", "Sorry ! I don't know how to display the softkeyboard.Maybe you need call the method: inputManager.toggleSoftInput(showFlags, hideFlags)");
		}
	}

	public String getVersionCode() {
		PackageManager pm = getPackageManager();
		String s = "";
		try {
			PackageInfo pf = pm.getPackageInfo(getPackageName(), 0);
			// Shown as "V " plus versionName; a failed lookup falls back to the fixed string
			// below.
			s = "V " + pf.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			s = "V 2.0.";
		}
		return s;
	}
	public long lastClickTime=0L;
	/**
	 * Returns true for a tap within 500 ms after the last accepted tap. Only accepted taps update
	 * lastClickTime, so taps at 1000, 1300 and 1600 ms are accepted, rejected and accepted (600 ms
	 * apart). A gap of zero or less counts as accepted.
	 */
	public boolean isFastDoubleClick() {
		    long time = System.currentTimeMillis();
		    long timeD = time - lastClickTime;
		    if ( 0< timeD && timeD < 500 ) {   
		        return true;     
		    }     
		    lastClickTime = time;     
		    return false;   
	}
}
