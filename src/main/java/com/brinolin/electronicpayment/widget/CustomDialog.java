/*
 * Dialog built from the common_dialog layout in one of two modes: initCommonDialog wires confirm
 * and cancel buttons, initSingleButtonDialog hides cancel. Callers must run an init method first,
 * then setMessage, setPositiveButton and setNegativeButton, then show; setters called earlier only
 * log a warning for the text, though the listeners are still stored. Button handlers read the
 * listener fields at click time and dismiss the dialog afterwards. The window is sized to three
 * quarters of the display width and a quarter of its height.
 */
package com.brinolin.electronicpayment.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.utils.DeviceUtils;

/**自定义Dialog类*/
public class CustomDialog extends Dialog {	
	public static final int NOTICE_DIALOG_WIDHT = 300;
	public static final int NOTICE_DIALOG_HEIGHT = 180;
	private static final String TAG = "CustomDialog";
	private View mContentView;
	private View.OnClickListener cancleListener;
	/**
	 * Self reference so the anonymous click handlers can dismiss the dialog; setMessage also
	 * returns it.
	 */
	private CustomDialog customDialog;
	private Context context;
	private Button okBtn;
	private Button cancleBtn;
	private TextView tipsTv;
	private View.OnClickListener okListener;

	public CustomDialog(Context context) {
		this(context, R.style.Theme_Dialog);
	}
	public CustomDialog(Context context, int theme) {
		super(context,theme);
		this.context = context;
		// Back key cancels the dialog, but a touch outside does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		// The window resizes for the soft keyboard, and the keyboard stays hidden when the dialog
		// opens.
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		customDialog = this;
	}
	
	/**初始化带两个按钮的Dialog*/
	public CustomDialog initCommonDialog(){
		mContentView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
		okBtn = (Button) mContentView.findViewById(R.id.confirmBtn);
		cancleBtn = (Button) mContentView.findViewById(R.id.cancelBtn);
		tipsTv = (TextView) mContentView.findViewById(R.id.dialog_title_tv);
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field is read on each click, so a listener set after init still takes
				// effect.
				if (okListener != null) {
					okListener.onClick(v);
				}else {
					LogGloble.w(TAG, "okListener is not initialized");
				}
				// Dismissal happens whether or not a listener was set.
				customDialog.dismiss();
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cancleListener != null) {
					cancleListener.onClick(v);
				}else {
					LogGloble.w(TAG, "cancleListener is not initialized");
				}
				customDialog.dismiss();
			}
		});
        WindowManager.LayoutParams params = getWindow().getAttributes();
        
        // Example: on a 1080 by 1920 display this gives 810 wide and 480 high.
        params.width = (int)(DeviceUtils.getDisplayWidth(context)*0.75);
        params.height = (int)(DeviceUtils.getDisplayHeight(context)*0.25);
        // Minimum sizes on the content view make the layout fill at least the computed area.
        mContentView.setMinimumHeight(params.height);
        mContentView.setMinimumWidth(params.width);
        setContentView(mContentView);
		return this;
	}
	/**初始化带一个按钮的Dialog*/
	public CustomDialog initSingleButtonDialog(){
		mContentView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
		okBtn = (Button) mContentView.findViewById(R.id.confirmBtn);
		cancleBtn = (Button) mContentView.findViewById(R.id.cancelBtn);
		tipsTv = (TextView) mContentView.findViewById(R.id.dialog_title_tv);
		
		// GONE removes cancel from the layout, so only confirm remains and cancleListener is never
		// invoked.
		cancleBtn.setVisibility(View.GONE);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(v);
				}else {
					LogGloble.w(TAG, "okListener is not initialized");
				}
				customDialog.dismiss();
			}
		});
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (DeviceUtils.getDisplayWidth(context) * 0.75);
		lp.height = (int ) (DeviceUtils.getDisplayHeight(context) * 0.25);
        // Writes the changed size back to the window.
        getWindow().setAttributes(lp);
		mContentView.setMinimumHeight(lp.height);
		mContentView.setMinimumWidth(lp.width);
		setContentView(mContentView);
		return this;
	}
	/**
	 * 对确定按钮内容和监听的赋值的处理
	 * @param message 确定按钮的的显示内容
	 * @param okListener 确定按钮的监听器
	 */
	public CustomDialog setPositiveButton(String message,View.OnClickListener okListener){
		if (okBtn != null) {
			okBtn.setText(message);
		}else {
			// The tag includes the message text passed in.
			LogGloble.w(TAG+message, "setPositiveButton().you must need call the method initSingleButtonDialog() or initCommonDialog() first");
		}
		// Stored even when the button is missing, so an init called later picks it up through its
		// click handler.
		this.okListener = okListener;
		return this;
	}
	
	/**给对话内容赋值*/
	public CustomDialog setMessage(String content){
		if (tipsTv != null) {
			tipsTv.setText(content);
		}else {
			LogGloble.w(TAG+content, "setMessage().you must need call the method initSingleButtonDialog() or initCommonDialog() first");
		}
		return customDialog;
	}
	/**
	 * 对取消按钮内容和监听的处理
	 * @param message 取消按钮的的显示
	 * @param cancleListener 取消按钮的监听器
	 */
	public CustomDialog setNegativeButton(String message,View.OnClickListener cancleListener){
		if (cancleBtn != null) {
			cancleBtn.setText(message);
		}else {
			LogGloble.w(TAG, "setNegativeButton().you must need call the method initSingleButtonDialog() or initCommonDialog() first");
		}
		// Stored regardless; in single-button mode it is never invoked because cancel is hidden.
		this.cancleListener = cancleListener;
		return this;
	}
	
	
    @Override  
    protected void onStop() {
      super.onStop();
      // Only this reference is cleared; the button and text fields keep pointing at the old views.
      mContentView = null;
    }
    
    @Override
    public void show() {
    	super.show();
    }
}
