/*
 * Builds the three screens of opening public payment for chosen cards, picked by the integer code
 * passed to loadView: 251 shows a tickable card list, 252 asks for the dynamic password for the
 * ticked cards, and 253 shows the opened cards. Selection state lives in fields of the single
 * shared instance: taps fill locate, the first Next button turns it into mCheckedCards, and
 * screens 252 and 253 and the password submit all read that list. Requests go out through
 * ElectronicControler.getData with codes 158, 159 and 101, so screen 252 can only be loaded after
 * 251's Next has built mCheckedCards.
 */
package com.brinolin.electronicpayment.view.ele;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cfca.mobile.sip.CFCASipDelegator;
import cfca.mobile.sip.SipBox;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ele.ElectronicControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.CardBiz;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.ele.adapter.InternetOpenCardAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EleOpenCard extends ShowView {
	public static final int LODE_OTHERVIEWS_OPENCARD = 850;
	/**
	 * Created lazily by getInstance and kept in a static field, so selections survive between
	 * screen loads.
	 */
	private static EleOpenCard eleOpenCard;
	private Activity mAct;
	private LayoutInflater inflater;
	private ListView mlvCardlist;// 带选择框的卡列表
	private Button mBtnCardlistNext, mBtnOpenMoreCardTwoNext,
			mBtnOpenMoreCardTwoLast, mBtnOpenedCardDone;// 下一步
	private SipBox mEtOpenMoreMsg, mEtOpenMoreCode;// 短信、动态口令
	private TextView mTvOpenedCardNumber;
	/**
	 * mAllCards keeps DataCenter's order, so list positions in locate index straight into it.
	 */
	private List<CardBiz> mAllCards, mCheckedCards;// 所有卡

	public static EleOpenCard getInstance() {
		if (eleOpenCard == null) {
			eleOpenCard = new EleOpenCard();
		}
		return eleOpenCard;
	}

	@Override
	public View loadView(Object i) {
		mAct = Main.getInstance();
		inflater = LayoutInflater.from(Main.getInstance());
		View v = null;
		// The argument must be an Integer, or the cast throws ClassCastException.
		switch ((Integer) i) {
		// 开通公共付款 选择付款卡
		case 251:
			mAllCards = (List<CardBiz>) DataCenter.getInstance()
					.getmAllCards();
			v = inflater
					.inflate(R.layout.phone_padpayment_open_card_one, null);
			mlvCardlist = (ListView) v.findViewById(R.id.lv_cardlist);
			mBtnCardlistNext = (Button) v.findViewById(R.id.btn_cardlist_next);
			// Fills the countList field that the adapter shows; the return value is not used.
			getAllCount(mAllCards);
			final InternetOpenCardAdapter openCardAdapter = new InternetOpenCardAdapter(
					mAct, countList);
			mlvCardlist.setCacheColorHint(0);
			mlvCardlist.setAdapter(openCardAdapter);
			// Reset on every build of this screen, so coming back through the last button starts
			// with nothing ticked.
			locate = new ArrayList<Integer>();
			mlvCardlist
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// A tap toggles a row: the first tap adds its position and shows the
							// tick, the next removes both. Taps on 2, 0, 2 leave locate as [0].
							if (!locate.contains(arg2)) {
								locate.add(arg2);
								openCardAdapter.addPosition(arg2);
								arg1.findViewById(R.id.iv_card_checked)
										.setVisibility(View.VISIBLE);
								arg1.setBackgroundResource(R.drawable.bg_for_listview_item_half_black);
							} else if (locate.contains(arg2)) {
								arg1.findViewById(R.id.iv_card_checked)
										.setVisibility(View.INVISIBLE);
								arg1.setBackgroundResource(R.drawable.bg_for_listview_item_write);
								if (locate.size() > 0) {
									// Searches by value because locate.remove(arg2) with an int
									// would remove by index, not by position value.
									for (int i2 = 0; i2 < locate.size(); i2++) {
										if (locate.get(i2).equals(arg2)) {
											locate.remove(i2);
											break;
										}
									}
								}
								openCardAdapter.removePosition(arg2);
							}
						}
					});
			setUpFristClick();
			break;
		// 开通公共付款 输入动态口令
		case 252:
			v = inflater
					.inflate(R.layout.phone_padpayment_open_card_two, null);
			// Nothing is listed when no card is checked, though the first Next only moves on when
			// at least one is ticked.
			if (mCheckedCards.size() != 0) {
				ListView choosedList = (ListView) v.findViewById(R.id.cardlist);
				// Overwrites countList with labels for the checked cards only.
				getAllCount(mCheckedCards);
				ArrayAdapter<Object> ad = new ArrayAdapter<Object>(mAct,
						R.layout.cardlist_items, countList);
				choosedList.setAdapter(ad);
			}
			Map<String, Object> map = (Map<String, Object>) DataCenter
					.getInstance().getmPsnEpaySetOnlinePaymentAccountPre();
			getSafeFactor(map);
			mBtnOpenMoreCardTwoLast = (Button) v
					.findViewById(R.id.btn_openmorecardtwo_last);
			mBtnOpenMoreCardTwoNext = (Button) v
					.findViewById(R.id.btn_openmorecardtwo_next);
			mEtOpenMoreCode = (SipBox) v.findViewById(R.id.et_openmore_code);
			mEtOpenMoreCode.setCipherType(0);
			// Main's instance must implement CFCASipDelegator, or this cast fails.
			mEtOpenMoreCode.setSipDelegator((CFCASipDelegator) mAct);
			setOtpRules(mEtOpenMoreCode);
			setUpSecondClicks();
			break;
		// 开通公共付款 完成
		case 253:
			Main.getInstance().popView(2);
			v = inflater.inflate(R.layout.phone_padpayment_open_card_three,
					null);
			LinearLayout cardnumbers = (LinearLayout) v
					.findViewById(R.id.cardnumber_continer);
			cardnumbers.removeAllViews();
			for (int i2 = 0; i2 < mCheckedCards.size(); i2++) {
				CardBiz biz = mCheckedCards.get(i2);
				TextView item = (TextView) getViewFormXML(mAct,
						R.layout.cardnumber_item).findViewById(R.id.account);
				item.setTextColor(Color.BLACK);
				// Each row reads card type then number, padded with spaces.
				item.setText("      " + getCardName(biz.getmAaccountType())
						+ "      " + getCardNumber(biz.getmCardNumber()));
				cardnumbers.addView(item);
			}
			mBtnOpenedCardDone = (Button) v.findViewById(R.id.btn_cardopened_done);
			mBtnOpenedCardDone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Done removes this screen and asks the controller for data 101.
					Main.getInstance().popView();
					ElectronicControler.getInstance().getData(101, null);
				}
			});
			break;
		default:
			break;
		}
		// The top back button on every screen sends the controller to view 100.
		v.findViewById(R.id.top_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ElectronicControler.getInstance().loadView(100, null);
			}
		});
		return v;
	}
	/**
	 * 开通公共付款 输入动态口令 点击事件
	 */
	private void setUpSecondClicks() {
		mBtnOpenMoreCardTwoNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Map<String, Object> data = new HashMap<String, Object>();
				String yanzhengma = mEtOpenMoreCode.getText().toString().trim();
				// An empty box shows the prompt and sends nothing.
				if ("".equals(mEtOpenMoreCode.getText().toString())) {
					EleOpenCard.showDialog("请输入动态口令牌上的6位数字",mAct);
				}else {
					// Passes the box, the request map and the key "Otp"; only a true result adds
					// the account ids and sends request 159.
					passwordVerified = setPassworldValues(mAct, mEtOpenMoreCode, data,
					"Otp");// 动态口令
					if (passwordVerified) {
						List<String> list = new ArrayList<String>();
						// Account ids follow mCheckedCards, which is in tap order.
						for (int i = 0; i < mCheckedCards.size(); i++) {
							list.add(mCheckedCards.get(i).getmAccountId());
						}
						data.put("checkedAccts", list);
						ElectronicControler.getInstance().getData(159, data);
					}
				}
			}
		});

		mBtnOpenMoreCardTwoLast.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes two views, then rebuilds screen 251, which clears the earlier ticks.
				Main.getInstance().popView(2);
				Main.getInstance().setView(loadView(251));
			}
		});
	}

	/**
	 * 开通公共付款 第一个界面点击事件
	 */
	private void setUpFristClick() {
		mBtnCardlistNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilt on each click so repeated clicks don't add a card twice. Taps on rows 3
				// then 1 give [card 3, card 1].
				mCheckedCards = new ArrayList<CardBiz>();
				if (locate.size() > 0) {
					for (int i = 0; i < locate.size(); i++) {
						CardBiz biz = mAllCards.get(locate.get(i));
						mCheckedCards.add(biz);
					}
					// Sends request 158 without data once at least one card is chosen.
					ElectronicControler.getInstance().getData(158, null);
				} else {
					EleOpenCard.showDialog("请选择您要开通的卡", mAct);
				}
			}
		});
	}

	/**
	 * Tapped list positions in tap order, with no duplicates.
	 */
	List<Integer> locate = null;

	boolean theflag = true;

	private String mCardNumber = null;

	/**
	 * 获取所有数据生成列表方法
	 */
	@SuppressWarnings("unused")
	private List getAllCount(List<CardBiz> list) {
		CardBiz cardBiz = new CardBiz();
		// Replaced on every call. Each entry is the card name, a space and the number, or just the
		// number when getCardName gives null.
		countList = new ArrayList<Object>();
		for (int i = 0; i < list.size(); i++) {
			StringBuffer sb = new StringBuffer();
			CardBiz biz = list.get(i);
			if (getCardName(biz.getmAaccountType()) != null) {
				sb.append(getCardName(biz.getmAaccountType())).append(" ");
			}
			sb.append(getCardNumber(biz.getmCardNumber()));
			countList.add(sb.toString());
		}

		return null;
	}

	ArrayList countList = null;

	public static final String ACCOUNTNUMBER = "accountNumber";
	public static final String ACCOUNTTYPE = "accountType";
	public static final String NICKNAME = "nickName";
	private boolean passwordVerified = false;

	/**
	 * 设置动态口令随机数
	 * 
	 * @param randomKey
	 */
	public void setRandomKeyForOpenMore(String randomKey) {
		// Passes the server's random key to the password box; the box is only set once screen 252
		// has been built.
		mEtOpenMoreCode.setRandomKey_S(randomKey);
	}

}
