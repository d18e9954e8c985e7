/*
 * Shows the screen listing the cards that already have phone-bank payment turned on, together with
 * the login hint and the payment limits, and handles cancelling a card. Every loadView call
 * inflates a fresh layout and fills it from DataCenter. The Integer argument then picks a branch.
 * The branch can toggle a selection mode on the card items, switch to the home list or the
 * open-card screen, or show a confirm or result dialog. The item listener stores the tapped card
 * in mBiz and islastone, and the dialog branches later read those fields, which is why one shared
 * instance is used.
 */
package com.brinolin.electronicpayment.view.ele;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ele.ElectronicControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.CardBiz;
import com.brinolin.electronicpayment.utils.DeviceUtils;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开通手机银行缴费后视图
 */
public class EleOpened extends ShowView {
	/** 点击取消开通 */
	public static final int ELE_CLOSE_CARD = 500;
	/** 点击单个列表项，弹出关闭提示框 */
	public static final int ELE_CLOSE_CARD_SHOWDIALOG = 501;
	/** 重新加载手机银行首页 */
	public static final int LODE_OTHERVIEWS_OPENED = 900;
	/**
	 * The one shared instance; the item listener and the dialog branches talk through its fields
	 * rather than through loadView's argument.
	 */
	private static EleOpened eleopened;
	/** 返回按钮 */
	private Button back;
	/** 取消开通按钮 */
	private Button mBtnCancelCard;
	/** 加入列表ll */
	private LinearLayout llcontiner;
	/** 提示语 */
	private TextView mTvHint;
	/** 手机支付设置的单笔限额 */
	private TextView mTvHighCostSet;
	/** 单笔限额 */
	private TextView mTvHighCostPerTime;
	/** 日累计限额 */
	private TextView mTvHighCostPerday;
	/** 页面视图 */
	private View v;
	/** 布局器 */
	private LayoutInflater inflater;
	/** 当前Activity */
	private Activity mAct;
	/** 取消开通按钮点击次数，奇数时进入选择状态 */
	private int count;
	/** 已开通电子账户列表数据 */
	private List<CardBiz> mCardListOpened;
	/**
	 * All accounts from DataCenter, cut down in case 255 to those not opened yet and then stored
	 * back into DataCenter.
	 */
	private List<CardBiz> mAllCards;
	/**
	 * Accounts already opened, used in case 255 only as the set to subtract by card number.
	 */
	private List<CardBiz> mOpenesCards;
	/**
	 * Holds whichever dialog was shown last, so each button listener dismisses the dialog it
	 * belongs to.
	 */
	private CustomDialog customDialog;
	/** 修改按钮 */
	private ImageView mIvEdit;
	/** 添加按钮 */
	private View plusview;
	/** 被点击的列表项 */
	private CardBiz mBiz;

	/**
	 * Created on first use and then reused, so mBiz and islastone keep their values across
	 * loadView calls and across rebuilt layouts; count starts again whenever the list is rebuilt
	 * in normal mode.
	 */
	public static EleOpened getInstance() {
		if (eleopened == null) {
			eleopened = new EleOpened();
		}
		return eleopened;
	}

	@Override
	public View loadView(Object data) {
		// The order matters: initView must find the widgets before setViewValues fills them, and
		// initOnclick needs plusview, which setViewValues creates.
		mAct = Main.getInstance();
		inflater = LayoutInflater.from(Main.getInstance());
		v = inflater.inflate(R.layout.phone_payment_opened, null);
		initView(v);
		setViewValues();
		initOnclick();
		// data must be a non-null Integer because it is unboxed here. Any value other than
		// ELE_CLOSE_CARD leaves selection mode. For example, the first cancel tap makes count 1
		// and shows the heads, and a second tap makes it 2 and hides them.
		if ((Integer) data != ELE_CLOSE_CARD) {
			count = 0;
		}
		switch ((Integer) data) {
		case ELE_CLOSE_CARD:// 可能关闭一张card
			Main.getInstance().popView();
			for (int i = 0; i < mCardListOpened.size(); i++) {
				// These ids were given to the items by setViewValues on this same fresh layout.
				View view = v.findViewById(900 + i);
				if (count % 2 == 1) {
					// 0 is View.VISIBLE; only in selection mode do items show the head and react
					// to taps.
					view.findViewById(R.id.head).setVisibility(0);
					view.setOnClickListener(itemOnclickListener);
				}
			}
			break;
		case LODE_OTHERVIEWS_OPENED:// 正常展示
			// The result is the home list view, so this freshly built layout is discarded.
			v = Electornic.getInstance().loadView(null);
			break;
		case 255:// 加载尚未开通的卡列表
			// Builds the list of accounts that can still be opened: all accounts minus the opened
			// ones.
			mAllCards = new ArrayList<CardBiz>();
			mOpenesCards = new ArrayList<CardBiz>();
			List<Map<String, Object>> allcards = (List<Map<String, Object>>) DataCenter
					.getInstance().getQueryAllChinaBankAccount();
			List<Map<String, Object>> openedcard = (List<Map<String, Object>>) DataCenter
					.getInstance().getmGetOpenOnlineServiceAccount();
			int i;
			for (i = 0; i < allcards.size(); i++) {
				CardBiz biz = new CardBiz();
				Map<String, Object> mymap = allcards.get(i);
				biz.setmAccountId("" + mymap.get("accountId"));
				biz.setmAccountIbkNum((String) mymap.get("accountIbkNum"));
				biz.setmCardNumber((String) mymap.get("accountNumber"));
				biz.setmAaccountType((String) mymap.get("accountType"));
				biz.setmNickName((String) mymap.get("nickName"));
				mAllCards.add(biz);
			}
			for (i = 0; i < openedcard.size(); i++) {
				CardBiz biz = new CardBiz();
				Map<String, Object> mymap = openedcard.get(i);
				biz.setmAccountId("" + mymap.get("accountId"));
				biz.setmAccountIbkNum((String) mymap.get("accountIbkNum"));
				biz.setmCardNumber((String) mymap.get("accountNumber"));
				biz.setmAaccountType((String) mymap.get("accountType"));
				biz.setmNickName((String) mymap.get("nickName"));
				mOpenesCards.add(biz);
			}
			// 去除已经开通的卡
			for (i = 0; i < mOpenesCards.size(); i++) {
				CardBiz biz = mOpenesCards.get(i);
				for (int j = 0; j < mAllCards.size(); j++) {
					if (biz.getmCardNumber().equals(
							mAllCards.get(j).getmCardNumber())) {
						mAllCards.remove(mAllCards.get(j));
					}
				}
			}
			// When nothing is left to open, the dialog is shown and this screen's layout is
			// returned unchanged.
			if (mAllCards.size() == 0) {
				showDialog("您名下的所有账户均已开通手机银行支付服务，谢谢您的使用", mAct);
				break;
			} else {
				DataCenter.getInstance().setmAllCards(mAllCards);
				// Otherwise, the remaining cards go into DataCenter and EleOpenCard's view for 251
				// is returned in place of this one.
				v = EleOpenCard.getInstance().loadView(251);
				break;
			}
		case ELE_CLOSE_CARD_SHOWDIALOG:
			// 点击关闭
			String message;
			// mBiz and islastone were set by the item listener before this branch was requested.
			if (islastone) {
				message = "您确定要取消"
						+ getCardName(mBiz.getmAaccountType())
						+ getCardNumber(mBiz.getmCardNumber())
						+ "的手机银行支付功能吗？这是您的最后一张开通手机银行支付功能的银行卡，取消它将同时关闭您的手机银行支付服务。";
			} else {
				message = "您确定要取消"
						+ getCardName(mBiz.getmAaccountType())
						+ getCardNumber(mBiz.getmCardNumber())
						+ "的手机银行支付功能吗？";
			}
			customDialog = new CustomDialog(mAct);
			customDialog.initCommonDialog()
					.setPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Request 160 carries the chosen card; cancelling only dismisses the
							// dialog.
							ElectronicControler.getInstance().getData(160, mBiz);
							customDialog.dismiss();
						}
					})
					.setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							customDialog.dismiss();
						}
					})
					.setMessage(message).show();
			break;
		case 254:// 关闭成功提示
			// Result dialog after a card is closed; it uses the same mBiz and islastone as the
			// confirm dialog.
			String message2;
			if (islastone) {
				message2 = "您的账户"
						+ getCardName(mBiz.getmAaccountType())
						+ getCardNumber(mBiz.getmCardNumber())
						+ "已取消手机银行支付功能！您已同时关闭手机银行支付服务！";
			} else {
				message2 = "您的账户"
						+ getCardName(mBiz.getmAaccountType())
						+ getCardNumber(mBiz.getmCardNumber())
						+ "已取消手机银行支付功能！";
			}
			customDialog = new CustomDialog(mAct);
			customDialog.initSingleButtonDialog()
					.setPositiveButton("返回", new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// When the last card was closed, the app goes back to the home list;
							// otherwise request 101 is sent.
							if (islastone) {
								ElectronicControler.getInstance().loadView(
										LODE_OTHERVIEWS_OPENED, null);
							} else {
								ElectronicControler.getInstance().getData(101,
										null);
							}
							customDialog.dismiss();
						}
					})
					.setMessage(message2).show();

			break;
		}
		return v;
	}

	/** 点击列表项监听器 */
	private View.OnClickListener itemOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stays an empty CardBiz if no item id matches the tapped view.
			mBiz = new CardBiz();
			for (int i = 0; i < mCardListOpened.size(); i++) {

				if (v.getId() == 900 + i) {
					mBiz = mCardListOpened.get(i);
				}
			}
			// With one opened card, islastone is true and the dialogs warn that the whole service
			// closes; with two or more, it is false.
			if (1 == mCardListOpened.size()) {
				islastone = true;
			} else {
				islastone = false;
			}
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("islastone", islastone);
			data.put("cardbiz", mBiz);
			// The selection travels through the mBiz and islastone fields, not through this call's
			// argument.
			ElectronicControler.getInstance().getData(ELE_CLOSE_CARD_SHOWDIALOG,
					null);
		}
	};

	private void setViewValues() {
		// 获得已开通卡列表
		mCardListOpened = new ArrayList<CardBiz>();
		List<Map<String, Object>> opencardData = (List<Map<String, Object>>) DataCenter
				.getInstance().getmGetOpenOnlineServiceAccount();
		int i;
		// Unlike case 255, accountIbkNum is not copied here.
		for (i = 0; i < opencardData.size(); i++) {
			CardBiz biz = new CardBiz();
			Map<String, Object> mymap = opencardData.get(i);
			biz.setmAccountId("" + mymap.get("accountId"));
			biz.setmCardNumber((String) mymap.get("accountNumber"));
			biz.setmAaccountType((String) mymap.get("accountType"));
			biz.setmNickName((String) mymap.get("nickName"));
			mCardListOpened.add(biz);
		}

		Map<String, Object> loginData = (Map<String, Object>) DataCenter
				.getInstance().getmPhoneLogin();
		Map<String, Object> epayQuota = (Map<String, Object>) DataCenter
				.getInstance().getQueryEpayQuotaOpened();
		String hint = (String) loginData.get("loginHint");
		mTvHint.setText(hint);
		// Concatenating with "" turns a missing key into the text "null" before it reaches
		// getMoney.
		String highCostPerday = epayQuota.get("dayMax") + "";
		String highCostPerTime = epayQuota.get("perMax") + "";
		List<Map<String, Object>> mp = (List<Map<String, Object>>) DataCenter
				.getInstance().getmLimitPrivate();
		String cost = null;
		// The last entry whose serviceId is PB200 wins; if none exists, cost stays null.
		for (i = 0; i < mp.size(); i++) {
			if ("PB200".equals((String) mp.get(i).get("serviceId"))) {
				cost = mp.get(i).get("amount") + "";
			}
		}
		mTvHighCostSet.setText(getMoney(cost));
		mTvHighCostPerday.setText(getMoney(highCostPerday));
		mTvHighCostPerTime.setText(getMoney(highCostPerTime));
		// Clears the container so it holds only this pass's card items followed by one plus view.
		llcontiner.removeAllViews();
		for (i = 0; i < mCardListOpened.size(); i++) {
			CardBiz biz = mCardListOpened.get(i);
			View item = inflater.inflate(R.layout.cardlist_lst_items, null);
			// 4 is View.INVISIBLE, which hides the head but keeps its space, so the items don't
			// shift when selection mode shows it.
			item.findViewById(R.id.head).setVisibility(4);
			// Three cards get ids 900, 901 and 902; the selection loop and the item listener both
			// rely on this numbering.
			item.setId(900 + i);
			TextView cardtype = (TextView) item.findViewById(R.id.cardtype);
			cardtype.setText(getCardName(biz.getmAaccountType()));
			TextView cardnumber = (TextView) item.findViewById(R.id.cardNumber);
			cardnumber.setText(getCardNumber(biz.getmCardNumber()));
			llcontiner.addView(item);
			// Read only after addView, since an item inflated with a null root has no LinearLayout
			// params until it is added.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
			// Horizontal margins go through DeviceUtils.dip2px, while the vertical 5 is passed as
			// it is.
			lp.setMargins(DeviceUtils.dip2px(15, mAct), 5,
					DeviceUtils.dip2px(15, mAct), 5);
			item.setLayoutParams(lp);
		}

		// 添加加号
		plusview = inflater.inflate(R.layout.cardscrollview_plus, null);
		// Added after all card items, so it always sits at the end of the list.
		llcontiner.addView(plusview);
		LinearLayout.LayoutParams pluslp = (LinearLayout.LayoutParams) plusview
				.getLayoutParams();
		pluslp.setMargins(DeviceUtils.dip2px(15, mAct), 5,
				DeviceUtils.dip2px(15, mAct), 5);
		plusview.setLayoutParams(pluslp);
	}

	/** 当前Card是不是最后一个 */
	private boolean islastone = false;

	private void initOnclick() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ElectronicControler.getInstance().loadView(100, null);
			}
		});
		mBtnCancelCard.setOnClickListener(cancelCardClick);
		mIvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Main.getInstance().showCloseOrChangeFunction();
			}
		});
		plusview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ElectronicControler.getInstance().getData(157, null);
			}
		});
	}

	/** 点击取消开通 */
	private View.OnClickListener cancelCardClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The parity of count decides, on the next ELE_CLOSE_CARD load, whether selection mode
			// is on.
			count++;
			ElectronicControler.getInstance().loadView(ELE_CLOSE_CARD, null);
		}
	};

	private void initView(View v) {
		back = (Button) v.findViewById(R.id.top_back);
		mBtnCancelCard = (Button) v.findViewById(R.id.top_cancleCard);
		mTvHint = (TextView) v.findViewById(R.id.tv_onlinepayopened_hint);
		mTvHighCostSet = (TextView) v
				.findViewById(R.id.tv_onlinepayopened_sethighcostpertime);
		mTvHighCostPerTime = (TextView) v
				.findViewById(R.id.tv_onlinepayopened_highcostpertime);
		mTvHighCostPerday = (TextView) v
				.findViewById(R.id.tv_onlinepayopened_highcostperday);
		llcontiner = (LinearLayout) v.findViewById(R.id.ll_openedcontiner);
		mIvEdit = (ImageView) v.findViewById(R.id.image_edit);
	}
}
