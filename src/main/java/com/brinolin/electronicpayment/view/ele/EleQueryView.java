/*
 * Drives the two screens of the online payment query: a date-range query page with a paged result
 * list, and a detail page for one record. A single shared instance holds the views and the query
 * state, so reloading the query page with type 120 brings back rows already fetched into allList,
 * and type 121 fills the detail page from DataCenter and the tapped row. A query starts from the
 * range buttons, passes through sendCustomQuery and sendHttp2Service, and reaches the controller
 * with an offset and a page size of 10. The public fillData2ListView appends each page handed to
 * it and advances mIndex. For a new query, the text on the date buttons is what counts; getBtnTime
 * reads it back.
 */
package com.brinolin.electronicpayment.view.ele;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ele.ElectronicControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.datetime.DateTime;
import com.brinolin.electronicpayment.datetime.DateUtil;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.ele.adapter.EleQueryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网上支付
 * 支付查询(根据日期)
 */
public class EleQueryView extends ShowView {
    /** 自定义查询(查询时使用) */
    public static final int TAGCUSTOMQUERY = 0;
    /** 近一周查询 */
    public static final int TAGLASTWEEKQUERY = 1;
    /** 近一月查询 */
    public static final int TAGLASTMONTHQUERY = 2;
    /** 近三个月查询 */
    public static final int TAGLASTTHREEMONTHQUERY = 3;
    /**
     * Single shared instance returned by getInstance; all its fields outlive any one loadView
     * call, which is how the query and detail pages share state.
     */
    private static EleQueryView instance;
    /**
     * Offset of the next page to request. Every new query resets it to 0, and fillData2ListView
     * raises it by 10.
     */
    public static int mIndex = 0;
    /**
     * Position of the last tapped row; initData for the detail page reads allList at this index
     * for the instalment fields.
     */
    public static int clickIndex = 0;
    /**
     * Total record count taken from a result's recordnumber; comparing mIndex with it decides
     * whether the more button stays visible.
     */
    private int recordNum;

    // 交易查询
    private Button btn_query_back;
    private Button btn_query_startDate;
    private Button btn_query_endDate;
    private Button btn_query_lastWeek;
    private Button btn_query_lastMonth;
    private Button btn_query_lastThreeMonth;
    private Button btn_query_query;
    private Button btn_query_getMore;
    private LinearLayout ll_query_up;
    private Spinner spinner_query_pay;
    private RelativeLayout layout_query_result;
    private LinearLayout layout_query_condition;
    private TextView text_query_date;
    private TextView text_query_fenqi;
    private LinearLayout ll_query_down;
    private ListView list_query_view;

    // 交易详情
    private Button btn_query_detail_back;
    private Button btn_query_detail_complete;
    private TextView text_query_detail_orderTime;
    private TextView text_query_detail_orderNo;
    private TextView text_query_detail_trandeSeq;
    private TextView text_query_detail_merchantName;
    private TextView text_query_detail_cardNo;
    private TextView text_query_detail_moneyType;
    private TextView text_query_detail_orderAccount;
    private TextView text_query_detail_fenqiqishu;
    private TextView text_query_detail_orderDescription;
    private TextView text_query_detail_orderStatus;
    private TextView text_query_detail_trandeTerminal;
    private TextView text_query_detail_shoufujine;
    private TextView text_query_detail_fenqijine;
    private TextView text_query_detail_shouxufei;
    private TextView text_query_detail_remark;
    private LinearLayout layout_query_detail_credit;

    /**
     * Shared by the up and down panel toggles; setAnimListener attaches the handler that swaps the
     * panels when it ends.
     */
    private Animation fade_in;
    private Animation fade_out;
    /**
     * Default range set by setSystemTime: the end is the system date and the start is two days
     * earlier. Invalid custom queries reset the buttons to these values, and the quick-range
     * buttons count back from cacheEndDate.
     */
    private DateTime cacheStartDate;
    private DateTime cacheEndDate;
    /**
     * Working range. getBtnTime parses it from the button text, or the more listener restores it,
     * and sendHttp2Service sends it.
     */
    private DateTime startDate;
    private DateTime endDate;
    /**
     * Range of the last request sent with offset 0, kept so that later pages ask for the same
     * range.
     */
    private DateTime queriedStartDate;
    private DateTime queriedEndDate;
    /**
     * mYear, mMonth and mDay hold the system date parts; the mChange fields record the last date
     * picked in a dialog.
     */
    private int mYear, mMonth, mDay, mChangeYear, mChangeMonth, mChangeDay;
    /**
     * The inflated query page, kept so the detail page's back and complete buttons can show it
     * again without rebuilding it.
     */
    private View recordListView;
    /**
     * Holds only the most recent page; its rows are copied into allList.
     */
    public List<Map<String, Object>> lists = null;// listView填充的数据，之前的
    /**
     * Accumulates every page since the last new query. Each query listener clears it, and every
     * EleQueryAdapter built here reads from it.
     */
    public List<Map<String, Object>> allList = new ArrayList<Map<String, Object>>(); //全部的数据
    private Map<String, Object> clickMap;

    /**
     * Private, so instances come only from getInstance.
     */
    private EleQueryView() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static EleQueryView getInstance() {
        if (instance == null) {
            instance = new EleQueryView();
        }
        return instance;
    }

    @Override
    public View loadView(Object obj) {
        // obj must be an Integer page type. initView runs first because initData and initListener
        // use the fields it assigns.
        int type = (Integer) obj;
        View v = initView(type);
        initData(type);
        initListener(type);
        // Runs for every type and rebinds the list view from the last query page load, so fetched
        // rows reappear. The more button hides once mIndex reaches recordNum and shows only if
        // rows exist. Example: on first load both values are 0, so it hides. After two pages
        // mIndex is 20, so with recordNum 25 it shows.
        if (allList != null) {
            EleQueryAdapter adapter = new EleQueryAdapter(Main.getInstance(), allList);
            list_query_view.setAdapter(adapter);
            setListViewColor();

            list_query_view.setOnItemClickListener(adapterItemAdapter);
            if (mIndex >= recordNum) {
                btn_query_getMore.setVisibility(View.GONE);
            } else if (allList.size() > 0) {
                btn_query_getMore.setVisibility(View.VISIBLE);
            }
        }
        return v;
    }

    /**
     * White behind the list only when rows exist; otherwise the page background shows through.
     */
    private void setListViewColor() {
        if (allList.size() > 0) {
            list_query_view.setBackgroundColor(android.graphics.Color.WHITE);
        } else {
            list_query_view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
    }

    /**
     * 设置事件监听器
     *
     * @param type 当前页面type
     */
    private void initListener(int type) {
        // Only types 120 and 121 wire listeners; for any other type no listener is set.
        switch (type) {
            case 120:// 网上支付查询
                // 返回
                btn_query_back.setOnClickListener(backListener);
                // 开始日期点击事件
                btn_query_startDate.setOnClickListener(startDateListener);
                // 结束日期点击事件
                btn_query_endDate.setOnClickListener(endDateListener);
                // 一周查询
                btn_query_lastWeek.setOnClickListener(lastWeekListener);
                // 一月查询
                btn_query_lastMonth.setOnClickListener(lastMonthListener);
                // 三个月查询
                btn_query_lastThreeMonth.setOnClickListener(lastThreeMonthListener);
                // 查询
                btn_query_query.setOnClickListener(queryListener);
                // 获取更多
                btn_query_getMore.setOnClickListener(moreListener);
                // 查询条件上拉
                ll_query_up.setOnClickListener(upListener);
                // 查询结果下拉
                ll_query_down.setOnClickListener(downListener);
                // Picking a payment type only stores the plan code and its label; it does not
                // start a query.
                spinner_query_pay.setOnItemSelectedListener(payTypeListener);
                break;
            case 121:// 支付查询详情
                // 返回
                btn_query_detail_back.setOnClickListener(detailBackListener);
                // Complete does exactly what back does on this page.
                btn_query_detail_complete.setOnClickListener(detailCompleteListener);
                break;

            default:
                break;
        }
    }

    /**
     * 加载View
     */
    private View initView(int type) {
        // Stays null for any type other than 120 or 121, and the caller receives that null.
        View v = null;
        final LayoutInflater mInflater = LayoutInflater.from(Main.getInstance());
        switch (type) {
            case 120:// 网上支付查询
                // Inflated without a parent, so the caller decides where the view is attached.
                v = mInflater.inflate(R.layout.phone_quickpay_query, null);
                // 返回
                btn_query_back = (Button) v.findViewById(R.id.btn_quickpay_query_back);
                // 开始日期
                btn_query_startDate = (Button) v.findViewById(R.id.btn_quickpay_query_startDate);
                // 结束日期
                btn_query_endDate = (Button) v.findViewById(R.id.btn_quickpay_query_endDate);
                // 一周查询
                btn_query_lastWeek = (Button) v.findViewById(R.id.btn_quickpay_query_lastWeek);
                // 一月查询
                btn_query_lastMonth = (Button) v.findViewById(R.id.btn_quickpay_query_lastMonth);
                // 三个月查询
                btn_query_lastThreeMonth = (Button) v.findViewById(R.id.btn_quickpay_query_lastThreeMonths);
                // 查询
                btn_query_query = (Button) v.findViewById(R.id.btn_quickpay_query_query);
                // 上拉
                ll_query_up = (LinearLayout) v.findViewById(R.id.ll_quickpay_query_up);
                // 交易方式
                spinner_query_pay = (Spinner) v.findViewById(R.id.spinner_quickpay_query);
                // 查询结果
                layout_query_result = (RelativeLayout) v.findViewById(R.id.query_result);
                // 查询条件
                layout_query_condition = (LinearLayout) v.findViewById(R.id.query_condition);
                // 交易时间
                text_query_date = (TextView) v.findViewById(R.id.query_date);
                // 交易方式
                text_query_fenqi = (TextView) v.findViewById(R.id.query_fenqi);
                // 下拉
                ll_query_down = (LinearLayout) v.findViewById(R.id.ll_down_pull);
                // 查询结果
                list_query_view = (ListView) v.findViewById(R.id.list_quickpay_query_view);

                list_query_view = (ListView) v.findViewById(R.id.list_quickpay_query_view);
                // The more button sits in a list footer, so it comes after the last row. It is
                // inflated against the list for layout params, but addFooterView is what attaches
                // it.
                Button footer = (Button) mInflater.inflate(R.layout.phone_quickpay_query_list_footer, list_query_view,
                        false);
                list_query_view.addFooterView(footer);
                footer.setVisibility(View.GONE);
                btn_query_getMore = (Button) footer.findViewById(R.id.btn_query_getMore);

                fade_in = AnimationUtils.loadAnimation(Main.getInstance(),
                        R.anim.pro_query_in);
                fade_out = AnimationUtils.loadAnimation(Main.getInstance(),
                        R.anim.pro_query_out);
                // Must come after fade_out is loaded, because the panel swap depends on that
                // animation's end listener.
                setAnimListener();
                recordListView = v;
                break;

            case 121: //支付查询详情
                // Detail page; initData with the same type fills its fields.
                v = mInflater.inflate(R.layout.phone_padpayment_query_detail, null);

                // 交易时间
                text_query_detail_orderTime = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_orderTime);
                // 订单编号
                text_query_detail_orderNo = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_orderNo);
                // 交易序号
                text_query_detail_trandeSeq = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_trandeSeq);
                // 商户名称
                text_query_detail_merchantName = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_merchantName);
                // 支付卡号
                text_query_detail_cardNo = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_cardNo);
                // 币种
                text_query_detail_moneyType = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_moneyType);
                // 订单金额
                text_query_detail_orderAccount = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_orderAccount);
                // 分期期数
                text_query_detail_fenqiqishu = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_fenqiqishu);
                // 订单描述
                text_query_detail_orderDescription = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_orderDescription);
                // 订单状态
                text_query_detail_orderStatus = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_orderStatus);
                // 交易终端
                text_query_detail_trandeTerminal = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_trandeTerminal);
                // 首付金额
                text_query_detail_shoufujine = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_shoufujine);
                // 分期金额
                text_query_detail_fenqijine = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_fenqijine);
                // 首期手续费
                text_query_detail_shouxufei = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_shouxufei);
                // 备注
                text_query_detail_remark = (TextView) v
                        .findViewById(R.id.text_padpay_order_detail_remark);
                // 返回
                btn_query_detail_back = (Button) v
                        .findViewById(R.id.btn_padpay_order_detail_back);
                // 完成
                btn_query_detail_complete = (Button) v
                        .findViewById(R.id.btn_padpay_order_detail_complish);

                // Container for the instalment rows; initData hides it when the tapped row has no
                // planNumber.
                layout_query_detail_credit = (LinearLayout) v
                        .findViewById(R.id.layout_padpay_order_detail_credit);

                break;

            default:
                break;
        }
        return v;
    }

    private void initData(int type) {
        // Read for every type, but only the query page uses it, to seed its dates.
        String systemDate = DataCenter.getInstance().getSystemDate();
        switch (type) {
            case 120:// 网上支付查询
                // Sets both date buttons and the cached default range before the spinner is built.
                setSystemTime(systemDate);
                // 生成交易方式下拉框
                String[] strs = new String[]{"全部", "一次性全额支付", "分期支付"};
                // Positions 0, 1 and 2 of these labels match the plan codes that payTypeListener
                // sets.
                ArrayAdapter<String> mAdapter = new ArrayAdapter<>(Main.getInstance(), R.layout.phone_quickpay_query_paytype_item, strs);
                mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_query_pay.setAdapter(mAdapter);
                break;

            // The detail map comes from DataCenter and must already be stored there. Appending an
            // empty string to each value turns a missing entry into the text "null" rather than
            // throwing.
            case 121:
                // 获取数据
                Map<String, Object> resultMap = (Map<String, Object>) DataCenter.getInstance().getmPsnEpayQueryPaymentDetail();
                // 交易时间
                String tranTime = resultMap.get("epayTime") + "";
                // 订单编号
                String orderNo = resultMap.get("orderNo") + "";
                // 交易序号
                String tranSeq = resultMap.get("orderSeq") + "";
                // 商户名称
                String merchantName = resultMap.get("merchantName") + "";
                // 卡号
                String cardNo = resultMap.get("accountNumber") + "";
                // Account type is not shown alone; getCardName turns it into a prefix for the card
                // number.
                String cardType = resultMap.get("accountType") + "";
                // 币种
                String orderMoneyType = resultMap.get("currencyCode") + "";
                // 订单金额
                String orderAmount = resultMap.get("amount") + "";
                // 订单描述
                String orderDescription = resultMap.get("orderNote") + "";
                // 订单状态
                String orderStatus = resultMap.get("status") + "";
                // 交易终端
                String terminal = resultMap.get("teminalFlag") + "";
                // 备注
                String remark = resultMap.get("remark") == null ? "" : resultMap.get("remark") + "";
                // 分期期数
                Map<String, Object> queryMap = allList.get(clickIndex);
                // The instalment data comes from the summary row in allList, not from the detail
                // map, so clickIndex must still point at the tapped row.
                String fenqiqishu = queryMap.get("planNumber") + "";

                text_query_detail_orderTime.setText(tranTime);
                text_query_detail_orderNo.setText(orderNo);
                text_query_detail_trandeSeq.setText(tranSeq);
                text_query_detail_merchantName.setText(merchantName);
                text_query_detail_cardNo.setText(getCardName(cardType) + getCardNumber(cardNo));
                text_query_detail_moneyType.setText(getCurCode(orderMoneyType));
                text_query_detail_orderAccount.setText(getMoney(orderAmount));
                text_query_detail_orderDescription.setText(orderDescription);
                text_query_detail_orderStatus.setText(getOnlinePayState(orderStatus));
                text_query_detail_trandeTerminal.setText(getTerminal(terminal));
                text_query_detail_remark.setText(TextUtils.isEmpty(remark) ? "" : remark);

                // planNumber is checked against "null" because the concatenation above turns a
                // missing value into that text. When a plan exists, each amount defaults to an
                // empty string before getMoney formats it.
                if (fenqiqishu != null && !fenqiqishu.equals("") && !"null".equals(fenqiqishu)) {
                    layout_query_detail_credit.setVisibility(View.VISIBLE);
                    String shoufujine = "";
                    if (queryMap.get("planFirstAmount") != null) {
                        shoufujine = (String) queryMap.get("planFirstAmount").toString();
                    }
                    String fenqijine = "";
                    if (queryMap.get("planEachAmount") != null) {
                        fenqijine = queryMap.get("planEachAmount").toString();
                    }
                    String shouxufei = "";
                    if (queryMap.get("planFee") != null) {
                        shouxufei = queryMap.get("planFee").toString();
                    }
                    text_query_detail_fenqiqishu.setText(fenqiqishu);
                    text_query_detail_shoufujine.setText(getMoney(shoufujine));
                    text_query_detail_fenqijine.setText(getMoney(fenqijine));
                    text_query_detail_shouxufei.setText(getMoney(shouxufei));
                } else {
                    // Without a plan number, the count field shows the one-time payment text and
                    // the instalment block is hidden.
                    text_query_detail_fenqiqishu.setText(Main.getInstance().getResources().getString(R.string.onetimepay));
                    layout_query_detail_credit.setVisibility(View.GONE);
                }
                break;
            default:
                break;

        }
    }

    /**
     * back事件
     */
    OnClickListener backListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaves the query page through the controller with type 100.
            ElectronicControler.getInstance().loadView(100, null);
        }
    };

    /**
     * 交易方式变化事件
     */
    OnItemSelectedListener payTypeListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1,
                                   int arg2, long arg3) {
            // arg2 is the selected position. Each position sets the plan code that
            // sendHttp2Service later sends as instalmentPlan, plus the label shown in the
            // collapsed summary.
            switch (arg2) {
                case 0:
                    mInstalmentPlan = "0";
                    text_query_fenqi.setText("全部");
                    break;
                case 1:
                    mInstalmentPlan = "1";
                    text_query_fenqi.setText("一次性全额支付");
                    break;
                case 2:
                    mInstalmentPlan = "2";
                    text_query_fenqi.setText("分期支付");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    /**
     * 设置系统当前时间
     */
    private void setSystemTime(String date) {
        // Parses the system date text with getDateItem, so that text must follow the
        // year/month/day slash layout.
        Map<String, Integer> map = getDateItem(date);
        mYear = map.get("year");
        mMonth = map.get("month");
        mDay = map.get("day");
        // The end button shows the system date; the start button, set below, shows two days
        // earlier.
        btn_query_endDate.setText(mYear + "/" + DateUtil.getTime(mMonth, mDay));
        // The cache pair and the working pair are separate objects built from the same text.
        // Listeners later reassign the working pair, while the cache pair keeps the defaults.
        cacheEndDate = new DateTime(mYear + "/" + DateUtil.getTime(mMonth, mDay), "YYYY/MM/DD");
        cacheStartDate = cacheEndDate.minusDays(2);
        endDate = new DateTime(mYear + "/" + DateUtil.getTime(mMonth, mDay), "YYYY/MM/DD");
        startDate = endDate.minusDays(2);
        btn_query_startDate.setText(startDate.format("YYYY/MM/DD"));
    }

    /**
     * 起始日期按钮点击事件
     */
    OnClickListener startDateListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a picker seeded from the button's current text; the picked date is written
            // back to that button only.
            createDateDialog(btn_query_startDate);
        }
    };
    /**
     * 结束日期按钮点击事件
     */
    OnClickListener endDateListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            createDateDialog(btn_query_endDate);
        }
    };
    /**
     * 一周支付查询点击事件
     */
    OnClickListener lastWeekListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Returns without doing anything when Main reports a fast repeated click.
            if (Main.getInstance().isFastDoubleClick()) {
                return;
            } else {
                // Starts a new query: the offset goes back to 0, earlier rows are dropped, and an
                // empty adapter makes the old rows vanish before results arrive.
                mIndex = 0;
                allList.clear();
                EleQueryAdapter adapter = new EleQueryAdapter(Main.getInstance(), allList);
                list_query_view.setAdapter(adapter);
                // Six days back from the default end date. Only the button text matters, because
                // sendCustomQuery rereads both dates from the buttons.
                startDate = cacheEndDate.minusDays(6);
                btn_query_endDate.setText(cacheEndDate.format("YYYY/MM/DD"));
                btn_query_startDate.setText(startDate.format("YYYY/MM/DD"));
                sendCustomQuery(TAGLASTWEEKQUERY);//1
            }
        }
    };
    /**
     * 一个月查询按钮点击事件
     */
    OnClickListener lastMonthListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Main.getInstance().isFastDoubleClick()) {
                return;
            } else {
                mIndex = 0;
                allList.clear();
                EleQueryAdapter adapter = new EleQueryAdapter(Main.getInstance(), allList);
                list_query_view.setAdapter(adapter);
                // One month back from the default end date. The end button is reset too, which
                // discards any custom end date.
                startDate = cacheEndDate.minusMonths(1);
                btn_query_endDate.setText(cacheEndDate.format("YYYY/MM/DD"));
                btn_query_startDate.setText(startDate.format("YYYY/MM/DD"));
                sendCustomQuery(TAGLASTMONTHQUERY);
            }
        }
    };
    /**
     * 三个月查询按钮点击事件
     */
    OnClickListener lastThreeMonthListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Main.getInstance().isFastDoubleClick()) {
                return;
            } else {
                mIndex = 0;
                allList.clear();
                EleQueryAdapter adapter = new EleQueryAdapter(Main.getInstance(), allList);
                list_query_view.setAdapter(adapter);
                // Three months back from the default end date; like the other quick ranges, these
                // dates skip the custom range checks.
                startDate = cacheEndDate.minusMonths(3);
                btn_query_endDate.setText(cacheEndDate.format("YYYY/MM/DD"));
                btn_query_startDate.setText(startDate.format("YYYY/MM/DD"));
                sendCustomQuery(TAGLASTTHREEMONTHQUERY);
            }
        }
    };

    /**
     * 查询按钮点击事件
     */
    OnClickListener queryListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (Main.getInstance().isFastDoubleClick()) {
                return;
            } else {
                // Uses whatever dates the buttons show; sendCustomQuery checks them before
                // anything is sent.
                mIndex = 0;
                allList.clear();
                EleQueryAdapter adapter = new EleQueryAdapter(Main.getInstance(), allList);
                list_query_view.setAdapter(adapter);
                sendCustomQuery(TAGCUSTOMQUERY);//自定义查询
            }
        }
    };
    /**
     * 获取更多按钮点击事件
     */
    OnClickListener moreListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (Main.getInstance().isFastDoubleClick()) {
                return;
            } else {
                // The range of the last sent query is reused, so dates edited on the buttons after
                // that query do not change the next page.
                startDate = queriedStartDate;
                endDate = queriedEndDate;
                // mIndex, the count of rows already requested, becomes the offset of the next
                // page.
                sendHttp2Service(mIndex);
            }
        }
    };
    /**
     * 查询条件上拉事件
     */
    OnClickListener upListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Main.getInstance().isFastDoubleClick()) {
                return;
            } else {
                // Fades the condition panel out; the end listener then hides it and fades the
                // result panel in. The summary text is set at once, from the working range or, if
                // either end is null, from the defaults.
                layout_query_condition.startAnimation(fade_out);
                if (startDate != null && endDate != null) {
                    String strQuery = startDate.format("YYYY/MM/DD") + " - " + endDate.format("YYYY/MM/DD");
                    text_query_date.setText(strQuery);
                } else {
                    String strQuery = cacheStartDate.format("YYYY/MM/DD") + " - " + cacheEndDate.format("YYYY/MM/DD");
                    text_query_date.setText(strQuery);
                }
            }
        }
    };
    /**
     * 查询结果下拉事件
     */
    OnClickListener downListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (Main.getInstance().isFastDoubleClick()) {
                return;
            } else {
                // Fades the result panel out. The condition panel is hidden at that point, so the
                // end listener brings it back.
                layout_query_result.startAnimation(fade_out);
            }
        }
    };

    /**
     * 交易详情返回
     */
    OnClickListener detailBackListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Shows the saved query page again, with its rows still in place, instead of inflating
            // a new one. The controller reloads type 120 only when no page was saved.
            Main.getInstance().popView(2);
            if (recordListView != null) {
                Main.getInstance().setView(recordListView);
            } else {
                ElectronicControler.getInstance().loadView(120, null);
            }
        }
    };

    /**
     * 交易详情完成
     */
    OnClickListener detailCompleteListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Main.getInstance().popView(2);
            if (recordListView != null) {
                Main.getInstance().setView(recordListView);
            } else {
                ElectronicControler.getInstance().loadView(120, null);
            }
        }
    };
    /**
     * 记录条目点击事件
     */
    OnItemClickListener adapterItemAdapter = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long id) {
            // Stored so that initData for the detail page reads this same row.
            clickIndex = position;
            clickMap = allList.get(position);

            Map<String, Object> map = new HashMap<String, Object>();
            // The id is sent as text and becomes "null" if the row lacks it. payType is always "1"
            // here, and the request goes through the controller with type 123.
            String paramText = clickMap.get("transactionId") + "";
            map.put("transactionId", paramText);

            map.put("payType", "1");
            ElectronicControler.getInstance().getData(123, map);
        }
    };
    /**
     * 从日期按钮读取查询起止时间
     */
    private void getBtnTime() {
        // The button text is the only source for a new range, so every caller must set it first.
        // It is parsed with the same YYYY/MM/DD pattern used to write it.
        startDate = new DateTime(btn_query_startDate.getText().toString(), "YYYY/MM/DD");
        endDate = new DateTime(btn_query_endDate.getText().toString(), "YYYY/MM/DD");
    }

    /**
     * 自定义查询
     */
    private void sendCustomQuery(int tag) {
        // Tags 1 to 3 come from quick-range buttons whose dates are built from cacheEndDate, so
        // they skip the checks that only tag 0 runs.
        getBtnTime();
        switch (tag) {
            case 0://自定义查询
                // Four checks run in order, each comparing with lt; the first that holds wins.
                // Each one shows its dialog, resets both buttons to the cached defaults, and sends
                // nothing.
                if (startDate.lt(cacheEndDate.minusYears(1))) {
                    showDialog("查询起始日期不能早于当前日期的一年前", Main.getInstance());
                    btn_query_startDate.setText(cacheStartDate.format("YYYY/MM/DD"));
                    btn_query_endDate.setText(cacheEndDate.format("YYYY/MM/DD"));
                    break;
                }

                if (cacheEndDate.lt(endDate)) {
                    showDialog("查询截止日期不能晚于当前日期", Main.getInstance());
                    btn_query_startDate.setText(cacheStartDate.format("YYYY/MM/DD"));
                    btn_query_endDate.setText(cacheEndDate.format("YYYY/MM/DD"));
                    break;
                }

                if (startDate.lt(endDate.minusMonths(3))) {
                    showDialog("查询的日期范围最长为3个月，请修改", Main.getInstance());
                    btn_query_startDate.setText(cacheStartDate.format("YYYY/MM/DD"));
                    btn_query_endDate.setText(cacheEndDate.format("YYYY/MM/DD"));
                    break;
                }

                if (endDate.lt(startDate)) {
                    showDialog("起始日期不能晚于结束日期", Main.getInstance());

                    btn_query_startDate.setText(cacheStartDate.format("YYYY/MM/DD"));
                    btn_query_endDate.setText(cacheEndDate.format("YYYY/MM/DD"));
                    break;
                }
                // 发送查询请求
                sendHttp2Service(0);
                break;
            case 1:
                // 一周查询
                sendHttp2Service(0);
                break;
            case 2:
                // 一个月查询
                sendHttp2Service(0);
                break;
            case 3:
                // 三个月查询
                sendHttp2Service(0);
                break;

            default:
                break;
        }
    }

    /**
     * Plan code sent as instalmentPlan: "0", "1" or "2" according to the spinner position,
     * starting at "0".
     */
    private String mInstalmentPlan = "0";

    /**
     * 给service 传输信息
     */
    private void sendHttp2Service(int index) {
        // index 0 marks a new query, so only then is the range remembered. The more listener
        // restores that range before asking for later pages.
        Map<String, Object> mapCache = new HashMap<String, Object>();
        if (index == 0) {
            queriedStartDate = startDate;
            queriedEndDate = endDate;
        }
        mapCache.put("startDate", startDate.format("YYYY/MM/DD"));
        mapCache.put("endDate", endDate.format("YYYY/MM/DD"));
        mapCache.put("instalmentPlan", mInstalmentPlan);
        mapCache.put("currentIndex", index + "");// 起始位置
        // Page size 10 matches the step fillData2ListView adds to mIndex; changing one without the
        // other would skip or repeat rows.
        mapCache.put("pageSize", "10");// 一页数量
        // Sent through the controller with type 122.
        ElectronicControler.getInstance().getData(122, mapCache);
    }

    /**
     * 创建日期选择对话框
     */
    private void createDateDialog(final Button button) {
        Context context = Main.getInstance();
        String date = button.getText().toString();
        Map<String, Integer> map = getDateItem(date);
        // These locals shadow the mYear, mMonth and mDay fields, so opening a picker leaves the
        // system date parts intact.
        int mYear = map.get("year");
        int mMonth = map.get("month");
        int mDay = map.get("day");

        // The picker's month is zero-based, so 1 is subtracted going in and added back in
        // onDateSet.
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            String month = "";
            String day = "";

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                mChangeYear = year;
                mChangeMonth = monthOfYear + 1;
                mChangeDay = dayOfMonth;
                // Pads to two digits so the text parses back as YYYY/MM/DD. Example: picker month
                // 2 becomes 3 and then "03", and day 7 becomes "07".
                if (mChangeMonth <= 9) {
                    month = "0" + mChangeMonth;
                } else {
                    month = mChangeMonth + "";
                }
                if (mChangeDay <= 9) {
                    day = "0" + mChangeDay;
                } else {
                    day = mChangeDay + "";
                }
                // Only the button text changes; startDate and endDate are read from it when a
                // query is sent.
                button.setText(mChangeYear + "/" + month + "/" + day);
            }
        }, mYear, mMonth - 1, mDay);
        dialog.show();
    }

    /**
     * 解析日期的年、月、日
     */
    private Map<String, Integer> getDateItem(String date) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        // Text before the first slash is the year, text between the slashes is the month, and text
        // after the second slash, up to an optional space, is the day, so any trailing part is
        // dropped. Year and month are stored only when a slash follows a non-empty part, while the
        // day is always parsed. Example: "12/3/4 x" gives 12, 3 and 4.
        int position = date.indexOf("/");
        if (position > 0) {
            map.put("year", Integer.parseInt(date.substring(0, position)));
        }
        String s = date.substring(position + 1);
        position = s.indexOf("/");
        if (position > 0) {
            map.put("month", Integer.parseInt(s.substring(0, position)));
        }
        String s1 = s.substring(position + 1);
        position = s1.indexOf(" ");
        if (position > 0) {
            map.put("day", Integer.parseInt(s1.substring(0, position)));
        } else {
            map.put("day", Integer.parseInt(s1));
        }
        return map;
    }

    /**
     * 交易查询中查询结果数据在listView中处理
     */
    public void fillData2ListView(Object resultObj) {

        // Each page received moves the offset used by the next "more" request forward by a page
        // of 10. The more button stays visible only while that offset is below the server's
        // recordnumber.
        mIndex += 10;
        Map<String, Object> objMap = (Map<String, Object>) resultObj;
        // recordnumber must be a numeric String; every page refreshes the total.
        recordNum = Integer.parseInt((String) objMap.get("recordnumber"));

        lists = (List<Map<String, Object>>) objMap.get("list");
        // Rows are appended, never replaced, so earlier pages stay in the list, and a new adapter
        // over allList is set each time. Example: with recordnumber 25, pages arrive at offsets 0,
        // 10 and 20; after the third, mIndex is 30 and the more button hides.
        if (lists != null && lists.size() > 0) {
            btn_query_getMore.setVisibility(View.VISIBLE);
            for (int i = 0; i < lists.size(); i++) {
                Map<String, Object> map = lists.get(i);
                allList.add(map);
            }
            EleQueryAdapter adapter = new EleQueryAdapter(Main.getInstance(), allList);
            list_query_view.setAdapter(adapter);
            setListViewColor();

            list_query_view.setOnItemClickListener(adapterItemAdapter);
            if (mIndex >= recordNum) {
                btn_query_getMore.setVisibility(View.GONE);
            }
        } else {
            // An empty or missing list hides the more button and shows a not-found dialog, even
            // though mIndex has already advanced.
            btn_query_getMore.setVisibility(View.GONE);
            showDialog("对不起，未找到符合条件的交易记录", Main.getInstance());
        }
    }

    private void setAnimListener() {
        fade_out.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel shown next depends on which one is visible when the fade ends, so one
                // fade_out serves both directions.
                if (layout_query_condition.getVisibility() == View.VISIBLE) {
                    layout_query_condition.setVisibility(View.GONE);
                    layout_query_result.setVisibility(View.VISIBLE);
                    layout_query_result.startAnimation(fade_in);
                } else {
                    layout_query_result.setVisibility(View.GONE);
                    layout_query_condition.setVisibility(View.VISIBLE);
                    layout_query_condition.startAnimation(fade_in);
                }
            }
        });

    }
}
