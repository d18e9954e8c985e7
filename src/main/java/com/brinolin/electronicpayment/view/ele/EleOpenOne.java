/*
 * Runs a four-step flow for opening phone payment service on chosen bank accounts, plus an
 * agreement dialog that temporarily covers step one. loadView takes an integer step code: 191
 * lists accounts to tick, 192 shows quota limits and the reserved message, 193 asks for a dynamic
 * password in a SipBox, 194 shows a summary, and LODE_OTHERVIEWS hands off to Electornic. Inflated
 * pages are cached in arrView, so button handlers null a slot whenever that page must be rebuilt
 * from newer field values. Steps pass data to each other through fields (flags,
 * mCardScrollChecked, the typed quota and hint, isvisibility), and requests go out through
 * ElectronicControler.getData with codes 151, 152 and 153.
 */
package com.brinolin.electronicpayment.view.ele;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.brinolin.electronicpayment.regex.DayQuotaTextWatcherLimit;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.regex.TextWatcherLimit;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.ele.adapter.InternetOpenCardAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single shared instance is used so cached pages and the values entered in earlier steps survive
 * between loadView calls.
 */
public class EleOpenOne extends ShowView {
	/**
	 * 主要页views * View.
	 */
	private List<View> mviews = new ArrayList<View>();
	/**
	 * Slots 0 to 3 hold the pages for codes 191 to 194. A null slot makes loadView inflate and
	 * bind that page again. Slot 3 is re-inflated on every call regardless.
	 */
	private View[] arrView = new View[4];
	/**
	 * The page most recently handed out. While the agreement dialog is open it holds the dialog,
	 * and the covered page waits on mFramViews.
	 */
	private View mView = null;
	private LayoutInflater inflater;
	private Activity mAct;
	private List<CardBiz> mCardList;
	/**
	 * Parallel to mCardList: flags.get(i) is true while row i is ticked in the step one list.
	 */
	private ArrayList<Boolean> flags;
	/**
	 * The accounts that were ticked when step one's next button was pressed, in list order. Steps
	 * two to four and the final request read this list.
	 */
	private List<CardBiz> mCardScrollChecked;
	private static EleOpenOne cachedInstance;
	private Map<String, Object> mDate;
	private boolean otpVerified = false;// 输入交易密码后，验证OTP
	private String loginHint;// 登录提示语
	/**
	 * True when no reserved message is stored for the login. The user must then type one in step
	 * two, and steps three and four show it and store it.
	 */
	private boolean isvisibility = false;// 预留信息输入框是否显示

	/**
	 * Raw "dayMax" string from the quota query. Step two compares the typed daily quota against it
	 * numerically.
	 */
	private String mHighCostPerDay;// 每日最高限额
	private String mHighCostPerTime;// 每笔最高限额
	/**
	 * fist page *
	 */
	private ListView mCardListView;
	private TextView mTvLink;
	private ListView mCardList_lv;
	private Button mBtnNextPageOne;
	private CheckBox mCbAgree;

	/**
	 * Second page *
	 */
	public static final int LODE_OTHERVIEWS = 800;
	private TextView mHintMs, mTvHint, mTvHighCostPerTime, mTvHighCostPerDay;
	private Button mBtnNextPageTwo;
	private Button mBtnLastPageTwo;
	private String mEtOnlineSethighcostInput, mEtOnlinepayLoginHintInput;
	private EditText mEtOnlinepayLoginHint, mEtHighCostPerTimeSet;

	/**
	 * third page *
	 */
	private LinearLayout mLLHint;
	private SipBox mEtStepThreeCode;
	private String mEtStepThreeCodeInput;
	private InternetOpenCardAdapter cardAdapter;
	private TextView mLoginHintThree, mSethighcostThree, mHighCostPerDayThree,
			mHighCostPerTimeThree;
	private Button mBtnThreeLast, mBtnThreeNext;

	/**
	 * Created lazily on the first call and reused after that.
	 */
	public static EleOpenOne getInstance() {
		if (cachedInstance == null) {
			cachedInstance = new EleOpenOne();
		}
		return cachedInstance;
	}

	@Override
	public View loadView(Object values) {
		mAct = Main.getInstance();
		inflater = LayoutInflater.from(Main.getInstance());
		// values must be an Integer, or the cast throws. An unlisted code leaves mView as the
		// previous page.
		switch ((Integer) values) {
		case 191:
			// The page itself is reused, but the card list, adapter and listeners are rebuilt on
			// every visit, so earlier ticks are cleared.
			if (arrView[0] == null) {
				arrView[0] = inflater.inflate(
						R.layout.phone_padpayment_open_one, null);
				mView = arrView[0];
			} else {
				mView = arrView[0];
			}
			// Order matters: getFirstValues fills mCardList, getAllCount turns it into countList
			// for the adapter in setUpFirstViews, and setUpFirstClicks sizes flags to mCardList.
			getFirstValues(DataCenter.getInstance().getQueryAllChinaBankAccount());
			getAllCount(mCardList);
			setUpFirstViews(mView);
			setUpFirstClicks(mView);
			break;
		case 192:
			// Views are bound and the quota values fetched only when the page is freshly inflated.
			// Step one's next button nulls this slot, so a new selection shows up here.
			if (arrView[1] == null) {
				arrView[1] = inflater.inflate(
						R.layout.phone_padpayment_open_two, null);
				mView = arrView[1];
				mCardListView = (ListView) mView.findViewById(R.id.cardlist);
				mHintMs = (TextView) mView.findViewById(R.id.textView10);
				mTvHint = (TextView) mView
						.findViewById(R.id.tv_onlinepay_loginHint);
				mTvHighCostPerTime = (TextView) mView
						.findViewById(R.id.tv_onlinepayopened_highcostpertime);
				mTvHighCostPerDay = (TextView) mView
						.findViewById(R.id.tv_onlinepayopened_highcostperday);
				mEtHighCostPerTimeSet = (EditText) mView
						.findViewById(R.id.et_highcost_set);
				mBtnNextPageTwo = (Button) mView.findViewById(R.id.btn_next);
				mBtnLastPageTwo = (Button) mView.findViewById(R.id.btn_last);

				mEtOnlinepayLoginHint = (EditText) mView
						.findViewById(R.id.et_onlinepay_loginHint);
				// Length limits of 60 for the message and 14 for the quota are passed to the
				// watcher classes.
				mEtOnlinepayLoginHint
						.addTextChangedListener(new TextWatcherLimit(mAct,
								mEtOnlinepayLoginHint, 60));
				mEtHighCostPerTimeSet
						.addTextChangedListener(new DayQuotaTextWatcherLimit(
								mAct, mEtHighCostPerTimeSet, 14));
				setSecondValues();
				setUpSecondClicks();
			} else {
				mView = arrView[1];
			}
			break;

		case 193:
			if (arrView[2] == null) {
				arrView[2] = inflater.inflate(
						R.layout.phone_padpayment_open_three, null);
				mView = arrView[2];

				mHintMs = (TextView) mView.findViewById(R.id.textView10);
				mLLHint = (LinearLayout) mView.findViewById(R.id.ll_hint);
				mCardListView = (ListView) mView.findViewById(R.id.cardlist);
				mLoginHintThree = (TextView) mView
						.findViewById(R.id.tv_onlinepayopened_sethighcostpertime);
				mSethighcostThree = (TextView) mView
						.findViewById(R.id.tv_onlinepayopened_highcostperdayset);
				mHighCostPerDayThree = (TextView) mView
						.findViewById(R.id.tv_onlinepayopened_highcostperday);
				mHighCostPerTimeThree = (TextView) mView
						.findViewById(R.id.tv_onlinepayopened_highcostpertime);

				mEtStepThreeCode = (SipBox) mView.findViewById(R.id.ed_password);
				mEtStepThreeCode.setCipherType(0);
				// The activity returned by Main must implement CFCASipDelegator, or this cast
				// throws.
				mEtStepThreeCode.setSipDelegator((CFCASipDelegator) mAct);
				
				setOtpRules(mEtStepThreeCode);
				mBtnThreeLast = (Button) mView.findViewById(R.id.btn_last);
				mBtnThreeNext = (Button) mView.findViewById(R.id.btn_next);
				setThirdValues();
				setUpThirdClicks();
			} else {
				mView = arrView[2];
			}
			break;

		case 194:
			// Inflated on every call, with no cache check, so the summary always reflects the
			// current fields.
			arrView[3] = inflater.inflate(R.layout.phone_padpayment_open_four,
					null);
			mView = arrView[3];
			mLLHint = (LinearLayout) mView.findViewById(R.id.ll_hint);
			mHintMs = (TextView) mView.findViewById(R.id.textView10);
			mCardListView = (ListView) mView.findViewById(R.id.cardlist);
			mLoginHintThree = (TextView) mView
					.findViewById(R.id.tv_onlinepayopened_sethighcostpertime);
			mSethighcostThree = (TextView) mView
					.findViewById(R.id.tv_onlinepayopened_highcostperdayset);
			mHighCostPerDayThree = (TextView) mView
					.findViewById(R.id.tv_onlinepayopened_highcostperday);
			mHighCostPerTimeThree = (TextView) mView
					.findViewById(R.id.tv_onlinepayopened_highcostpertime);

			mBtnThreeNext = (Button) mView.findViewById(R.id.btn_next);
			setThirdValues();
			setUpForthClicks();
			break;
		case LODE_OTHERVIEWS:
			// Hands off to another screen. For this reason the back button below is not bound for
			// this code.
			mView = Electornic.getInstance().loadView(null);
			break;
		}
		if (((Integer) values).intValue() != LODE_OTHERVIEWS) {
			mView.findViewById(R.id.top_back).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Leaving the flow clears every cached page, so the next entry starts
							// from freshly inflated views.
							for (int i = 0; i < 4; i++) {
								arrView[i] = null;
							}
							ElectronicControler
									.getInstance()
									.loadView(
											LODE_OTHERVIEWS, null);
						}
					});
		}
		return mView;
	}

	// 界面添加点击事件
	private void setUpForthClicks() {
		// When the user typed a new reserved message, it is written into the DataCenter login map
		// and stored again. Later screens then treat it as already set.
		Map<String, String> maplogin = (Map) DataCenter.getInstance().getmPhoneLogin();
		if (isvisibility) {
			maplogin.put("loginHint",
					mEtOnlinepayLoginHintInput);
			DataCenter.getInstance().setmPhoneLogin(maplogin);
		}

		mBtnThreeNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops the summary page before loading the other views.
				Main.getInstance().popView();
				ElectronicControler.getInstance().loadView(LODE_OTHERVIEWS,
						null);
			}
		});
	}

	private void setUpThirdClicks() {
		mBtnThreeNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the request for code 153: account ids as strings, the quota string and
				// the message. Both values come from step two.
				mEtStepThreeCodeInput = mEtStepThreeCode.getText().toString()
						.trim();
				// 向后台传入选中的账户的内部账户id
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < mCardScrollChecked.size(); i++) {
					list.add(mCardScrollChecked.get(i).getmAccountId() + "");
				}
				Map<String, Object> date = new HashMap<String, Object>();
				date.put("checkedAccts", list);
				date.put("quota", mEtOnlineSethighcostInput
						+ "");
				date.put("loginHint",
						mEtOnlinepayLoginHintInput);
				// An empty password only shows a prompt. Otherwise setPassworldValues decides the
				// result: on false the box is cleared for a retry, and on true request 153 is
				// sent.
				if ("".equals(mEtStepThreeCode.getText().toString())) {
					showDialog("请输入动态口令牌上的6位数字", mAct);
				} else {
					otpVerified = setPassworldValues(mAct, mEtStepThreeCode,
							date, "Otp");
					if (!otpVerified) {
						mEtStepThreeCode.clearText();
					}
					else {
						ElectronicControler.getInstance().getData(
								153, date);
					}
				}
			}
		});

		// 跳回上一页
		mBtnThreeLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nulling slot 2 makes the next visit to step three rebuild it. Slot 1 is kept, so
				// step two comes back with what was typed before.
				Main.getInstance().popView(2);
				arrView[2] = null;
				ElectronicControler.getInstance().loadView(
						192,
						null);
			}
		});

	}

	// 为showview赋值
	private void setThirdValues() {
		// Shared by steps three and four. If a message was already stored, its whole row is hidden
		// instead of filled in.
		if (isvisibility) {
			mLoginHintThree.setText(mEtOnlinepayLoginHintInput);
		} else {
			mLLHint.setVisibility(View.GONE);
		}

		mHighCostPerDayThree.setText(getMoney(mHighCostPerDay + ""));
		mHighCostPerTimeThree.setText(getMoney(mHighCostPerTime + ""));
		// The "+ \"\"" turns a null quota into the text "null" before it is formatted.
		mSethighcostThree.setText(getMoney(mEtOnlineSethighcostInput + ""));
		// Rebuilds countList from the ticked accounts only, not from all accounts.
		getAllCount(mCardScrollChecked);
		ArrayAdapter<String> ad = new ArrayAdapter<String>(mAct,
				R.layout.cardlist_items, countList);
		mCardListView.setAdapter(ad);
	}

	private void setUpSecondClicks() {
		// 下一步
		mBtnNextPageTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new map on every press, so values from a rejected attempt are not carried
				// over.
				mDate = new HashMap<String, Object>();
				mEtOnlineSethighcostInput = mEtHighCostPerTimeSet.getText()
						.toString();
				ArrayList<RegexpBean> regexps = new ArrayList<RegexpBean>();
				if (isvisibility) {

					mEtOnlinepayLoginHintInput = mEtOnlinepayLoginHint
							.getText().toString();

					// The message field is checked for emptiness here, and its content is then
					// checked by the "zxf_special_char" rule together with the quota rule.
					if (mEtOnlinepayLoginHintInput == null
							|| "".equals(mEtOnlinepayLoginHintInput)) {
						showDialog("请输入预留信息", mAct);
						return;
					} else {
						RegexpBean bean1 = new RegexpBean("",
								mEtOnlinepayLoginHintInput,
								"zxf_special_char");
						regexps.add(bean1);
					}
				} else {
					// When a message is already stored, the displayed text is passed on unchanged.
					mEtOnlinepayLoginHintInput = mTvHint.getText().toString();
				}
				if ("".equals(mEtOnlineSethighcostInput)) {
					showDialog("请输入自设每日累计限额", mAct);
				}

				else {
					RegexpBean bean2 = new RegexpBean("自设每日累计限额",
							mEtOnlineSethighcostInput, "LimitAmount");
					regexps.add(bean2);
					boolean result = ElectronicControler.getInstance()
							.regexpDateAndAlert(regexps);
					if (result) {
						// Rejects a leading zero on values above 1. For example, "012" parses to
						// 12 and is refused. "0.5" (0.5) and "01" (1.0) are not greater than 1, so
						// they pass.
						if (mEtOnlineSethighcostInput.startsWith("0")
								&& Double.valueOf(mEtOnlineSethighcostInput) > 1) {
							EleOpenOne
									.showDialog(
											"自设定每日累计限额最大14位（小数点前最多11位数字、小数点后最多2位数字）由大于0的数据组成",
											mAct);
							mEtHighCostPerTimeSet.setText("");
						} else if (Double.valueOf(mEtOnlineSethighcostInput) > Double
								.valueOf(mHighCostPerDay)) {
							EleOpenOne.showDialog("自设定每日最高累计超过可设置的最高限额，请重新设置", mAct);
							mEtHighCostPerTimeSet.setText("");
						} else {
							mDate.put("quota",
									mEtOnlineSethighcostInput);
							mDate.put("loginHint",
									mEtOnlinepayLoginHintInput);
							mDate.put("cardbizlist",
									mCardScrollChecked);
							// Step three is nulled so it is rebuilt with the quota and message
							// about to be submitted.
							arrView[2] = null;
							ElectronicControler
									.getInstance()
									.getData(
											152,
											mDate);
						}
					}
				}
			}
		});

		// 跳回上一页
		mBtnLastPageTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back drops step two's cache, and code 191 reloads the account list from
				// DataCenter.
				Main.getInstance().popView(2);
				arrView[1] = null;
				ElectronicControler.getInstance().loadView(
						191, null);
			}
		});
	}

	private void setSecondValues() {
		Map<String, String> maplogin = (Map) DataCenter.getInstance().getmPhoneLogin();
		// A missing key becomes the text "null" through the concatenation, so both "" and "null"
		// count as no stored message.
		loginHint = maplogin.get("loginHint") + "";
		if (("").equals(loginHint) || "null".equals(loginHint)) {
			mTvHint.setVisibility(View.INVISIBLE);
			mEtOnlinepayLoginHint.setVisibility(View.VISIBLE);
			isvisibility = true;
		} else {
			mHintMs.setText("您的预留信息：");
			mEtOnlinepayLoginHint.setVisibility(View.GONE);
			isvisibility = false;
			mTvHint.setText(loginHint);

		}

		getAllCount(mCardScrollChecked);
		ArrayAdapter<String> ad = new ArrayAdapter<String>(mAct,
				R.layout.cardlist_items, countList);
		mCardListView.setAdapter(ad);
		Map<String, Object> map = (Map) DataCenter.getInstance()
				.getQueryEpayQuotaOpened();

		// The displayed values go through getMoney, while the raw strings are kept for the numeric
		// check in setUpSecondClicks.
		mTvHighCostPerDay.setText(getMoney(map.get("dayMax") + ""));
		mTvHighCostPerTime.setText(getMoney(map.get("perMax") + ""));
		mHighCostPerDay = map.get("dayMax") + "";
		mHighCostPerTime = map.get("perMax") + "";
	}

	private void setUpFirstClicks(final View v) {
		// flags starts with one false entry per card, matching the freshly built, unticked list.
		mviews.clear();
		flags = new ArrayList<Boolean>();
		mCardScrollChecked = new ArrayList<CardBiz>();
		for (int i = 0; i < mCardList.size(); i++) {
			boolean flag = false;
			flags.add(flag);
		}
		mCardList_lv
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long arg3) {
						// Toggles the row. The adapter's position set is updated along with flags,
						// and the tick icon and background are changed directly on the clicked row
						// view.
						if (flags.get(position)) {
							flags.set(position, false);
							cardAdapter.removePosition(position);
							view.findViewById(R.id.iv_card_checked)
									.setVisibility(View.INVISIBLE);
							view.setBackgroundResource(R.drawable.bg_for_listview_item_write);
						} else {
							flags.set(position, true);
							cardAdapter.addPosition(position);
							view.findViewById(R.id.iv_card_checked)
							        .setVisibility(View.VISIBLE);
							view.setBackgroundResource(R.drawable.bg_for_listview_item_half_black);
						}
					}
				});
		// 下一步
		mBtnNextPageOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires the agreement box. The checked accounts are collected from flags in
				// list order, and request 151 goes out only when at least one is ticked.
				if (mCbAgree.isChecked()) {
					mCardScrollChecked.clear();
					for (int i = 0; i < flags.size(); i++) {
						if (flags.get(i)) {
							CardBiz biz = mCardList.get(i);
							mCardScrollChecked.add(biz);
						}
					}
					if (mCardScrollChecked.size() == 0) {
						showDialog("请选择您要开通手机银行支付服务的账户", mAct);
					} else {
						arrView[1] = null;
						ElectronicControler.getInstance().getData(
								151, null);
					}
				} else {
					showDialog("请仔细阅读协议，并同意协议", mAct);
				}
			}
		});

		// 查看电子账户开通协议
		mTvLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				creatDialogForOnline(DataCenter.getInstance().getAct());
			}
		});
	}

	/**
	 * 电子账户协议Dialog
	 */
	public void creatDialogForOnline(Activity act) {
		// A missing customerName shows as "null" because of the concatenation.
		String name = ((Map<String, String>) DataCenter.getInstance()
				.getmPhoneLogin()).get("customerName")
				+ "";
		// The current page is pushed onto mFramViews before mView is replaced by the dialog. Each
		// of the three listeners pops exactly one entry, so every dialog opening must be matched
		// by one close.
		View v = mView;
		if (mFramViews == null) {
			mFramViews = new ArrayList<View>();
		}
		mFramViews.add(v);
		mView = getViewFormXML(act, R.layout.dia_onlinepay_server);
		((TextView) mView.findViewById(R.id.jia_name)).setText(name);
		((TextView) mView.findViewById(R.id.server_title))
				.setText(R.string.onlinepay_server);
		((TextView) mView.findViewById(R.id.server_content))
				.setText(R.string.phone_content);
		initOnlineProtocolListener();
		Main.getInstance().setView(mView);
	}

	// 关闭，同意，不同意事件处理
	private void initOnlineProtocolListener() {
		mView.findViewById(R.id.login_close).setOnClickListener(backClick);
		mView.findViewById(R.id.btn_onlinepay_agree).setOnClickListener(
				agreebackOnlineClick);
		mView.findViewById(R.id.btn_onlinepay_noagree).setOnClickListener(
				disagreebackOnlineClick);
	}

	/**
	 * Closing restores the covered page and leaves the agreement box as it was. Agree sets it to
	 * true and disagree sets it to false.
	 */
	public View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			mView = (View) mFramViews.remove(mFramViews.size() - 1);
			Main.getInstance().setView(mView);
		}
	};

	public View.OnClickListener agreebackOnlineClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			mView = (View) mFramViews.remove(mFramViews.size() - 1);
			mCbAgree.setChecked(true);
			Main.getInstance().setView(mView);
		}
	};

	public View.OnClickListener disagreebackOnlineClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			mView = (View) mFramViews.remove(mFramViews.size() - 1);
			mCbAgree.setChecked(false);
			Main.getInstance().setView(mView);
		}
	};

	/**
	 * 绑定listener及赋值
	 */
	private void setUpFirstViews(View v) {
		mCardList_lv = (ListView) v.findViewById(R.id.cardlistview);
		cardAdapter = new InternetOpenCardAdapter(mAct, countList);
		mCardList_lv.setAdapter(cardAdapter);
		mBtnNextPageOne = (Button) v.findViewById(R.id.bottombtn);
		mCbAgree = (CheckBox) v.findViewById(R.id.check);
		mTvLink = (TextView) v.findViewById(R.id.text);

		// The box starts from the agreement state kept in DataCenter, not from its previous
		// on-screen state.
		mCbAgree.setChecked(DataCenter.getInstance().getIsAgree());
	}

	public static final String ACCOUNTNUMBER = "accountNumber";
	public static final String ACCOUNTTYPE = "accountType";
	public static final String NICKNAME = "nickName";

	/**
	 * Each entry must be a map whose "accountId" is an Integer, or the cast throws. A null id
	 * becomes the text "null".
	 */
	private void getFirstValues(Object o) {
		mCardList = new ArrayList<CardBiz>();
		List<Map<String, Object>> list = (List<Map<String, Object>>) o;
		for (int i = 0; i < list.size(); i++) {
			CardBiz biz = new CardBiz();
			Map<String, Object> mymap = list.get(i);
			biz.setmCardNumber((String) mymap.get(ACCOUNTNUMBER));
			biz.setmAaccountType((String) mymap.get(ACCOUNTTYPE));
			biz.setmNickName((String) mymap.get(NICKNAME));
			biz.setmCardDescriptionCode((String) mymap.get("cardDescriptionCode"));
			biz.setmAccountId((Integer) mymap.get("accountId")
					+ "");
			mCardList.add(biz);
		}
	}

	/**
	 * Display strings rebuilt by every getAllCount call. Each adapter keeps the list instance that
	 * existed when it was created.
	 */
	ArrayList countList = null;

	/**
	 * Always returns null, so callers read countList instead. Each entry is the card name for the
	 * account type, followed by a space when that name is non-null, then the getCardNumber text.
	 */
	private List getAllCount(List<CardBiz> list) {
		CardBiz biz = new CardBiz();
		countList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			StringBuffer sb = new StringBuffer();
			biz = list.get(i);
			if (getCardName(biz.getmAaccountType()) != null) {
				sb.append(getCardName(biz.getmAaccountType())).append(" ");
			}
			sb.append(getCardNumber(biz.getmCardNumber()));
			countList.add(sb.toString());
		}
		return null;
	}

	/**
	 * Only valid after code 193 has built the password box. Before that, mEtStepThreeCode is null.
	 */
	public void setRandomKey(String randomKey) {
		mEtStepThreeCode.setRandomKey_S(randomKey);
	}

	/**
	 * Needs step one's views, since mCbAgree is bound in setUpFirstViews.
	 */
	public void setAgreeChecked() {
		mCbAgree.setChecked(true);
	}
}
