/*
 * Runs a two-screen transaction query. Tag 61 builds a list screen where the user picks a date
 * range (custom, last week, last month or last three months). Tag 62 builds a detail screen for
 * one chosen order. A single lazily created instance keeps every widget and field between screens,
 * so the row picked on the list (clickMap) is what the detail screen later reads, next to the
 * detail result held by DataCenter. Queries go to QuickpayControler as request 113, use dates
 * parsed from the two date buttons, and are paged ten rows at a time through mIndex;
 * fillData2ListView appends each returned page to allList, and a row click sends request 114 with
 * that row's orderSeq.
 */
package com.brinolin.electronicpayment.view.quickpay;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.datetime.DateTime;
import com.brinolin.electronicpayment.datetime.DateUtil;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.view.DateButton;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.quickpay.adapter.ListBackPagerAdapter;
import com.brinolin.electronicpayment.view.quickpay.adapter.OrderDetailPagerAdapter;
import com.brinolin.electronicpayment.view.quickpay.adapter.QuickpayQueryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快捷查询总值
 */
public class QuickpayQueryView extends ShowView {

    /**
     * Log tag passed to LogGloble for the validation and type messages in this class.
     */
    private final static String TAG="QuickpayQueryView";

    /**
     * 设定时间--自定义查询
     */
    public final static int TAGCUSTOMQUERY = 0;
    /**
     * 设定时间--上周查询
     */
    public final static int TAGLASTWEEKQUERY = 1;
    /**
     * 设定时间--上月查询
     */
    public final static int TAGLASTMONTHQUERY = 2;
    /**
     * 设定时间--最近3月查询
     */
    public final static int TAGLASTTHREEMONTHQUERY = 3;

    /**
     * The shared instance returned by getInstance. Because it outlives each loadView call, all
     * fields below keep their values when the user moves between the list and detail screens.
     */
    private static QuickpayQueryView instance = null;

    /**
     * 查询页面控件
     */
    private Button btn_query_back,
            btn_query_lastWeek, btn_query_lastMonth, btn_query_lastThreeMonth,
            btn_query_query;
    /**
     * The text of these two buttons, in YYYY/MM/DD form, decides every query. getBtnTime re-parses
     * it before each request, and createDateDialog reads it to seed the picker.
     */
    private DateButton btn_query_startDate, btn_query_endDate;
    /**
     * Tapping this strip runs upListener, which fades out the condition panel so the result panel
     * can take its place.
     */
    private LinearLayout ll_query_up;
    /**
     * 查询结果条件控件
     */
    private LinearLayout layout_query_condition;
    /**
     * 查询结果页面控件
     */
    private RelativeLayout layout_query_result;

    /**
     * Instalment block on the detail screen. initData makes it visible only when the detail result
     * carries a non-empty planNumber.
     */
    private LinearLayout layout_query_detail_credit;
    /**
     * Container of the listBack pager. It is shown only when the detail result has a non-empty
     * listBack array and hidden otherwise.
     */
    private RelativeLayout backInfo;
    /**
     * Second exit button on the detail screen. It is wired to the same detailBackListener as the
     * back button.
     */
    private Button complish;

    /**
     * text_query_date shows the current range as "start - end" in the panel summary. It is set by
     * setSystemTime and upListener.
     */
    private TextView text_query_date, text_query_fenqi;

    /**
     * Rows come from adapters rebuilt over allList. The more button is attached below them as a
     * footer.
     */
    private ListView list_query_view;

    /**
     * Tapping this view runs downListener, which fades out the result panel.
     */
    private View ll_down_pull;

    /**
     * 详情页控件
     */
    private TextView text_quickpay_order_detail_cardType;

    // 订单号
    private TextView text_query_detail_orderNo;
    // 订单金额
    private TextView text_query_detail_orderAccount;
    // 商户名称
    private TextView text_query_detail_merchantName;
    // 交易名称
    private TextView text_query_detail_tran_code;
    // 卡号
    private TextView text_query_detail_cardNo;
    // 卡昵称
    private TextView text_query_detail_nikename;
    // 订单状态
    private TextView text_query_detail_orderStatus;
    // 订单日期
    private TextView text_query_detail_orderTime;
    // 分期期数
    private TextView text_query_detail_fenqiqishu;
    // 手续费
    private TextView text_query_detail_shouxufei;
    // 首付金额
    private TextView text_query_detail_shoufujine;
    // 分期金额
    private TextView text_query_detail_fenqijine;

    private TextView text_query_detail_terminalFlag;
    private TextView text_query_detail_pay_chal;
    private TextView text_query_detail_pay_seq;
    private TextView text_query_detail_pay_way;
    // 备注
    private TextView text_query_detail_remarks;

    /**
     * Pager filled with the listPay array of the detail result.
     */
    private ViewPager viewPager_query_detail_payinfo;
    private OrderDetailPagerAdapter viewPager_Adapter;

    /**
     * Pager filled with the listBack array of the detail result, when that array has entries.
     */
    private ViewPager viewPager_query_detail_listback;
    private ListBackPagerAdapter backList_Adapter;

    // 返回按钮
    private Button btn_query_detail_back;

    /**
     * Both are loaded in initView for tag 61. The end listener on fade_out swaps the two panels
     * and then plays fade_in on the panel that appears.
     */
    private Animation fade_out, fade_in;

    /**
     * The allList row chosen by the last item click. initData for tag 62 reads the order fields
     * from it, so it must be set before the detail screen loads; otherwise clickMap.get throws
     * NullPointerException.
     */
    private Map<String, Object> clickMap;

    /**
     * startDate and endDate hold the last range parsed from the buttons, and the more button
     * reuses them. cacheEndDate is the system date and cacheStartDate is two days before it;
     * together they form the default range restored after any failed check.
     */
    private DateTime startDate, endDate, cacheStartDate, cacheEndDate;
    /**
     * Year, month (1-12) and day of the system date, followed by the last values picked in the
     * date dialog.
     */
    private int mYear, mMonth, mDay, mChangeYear, mChangeMonth, mChangeDay;

    /**
     * 从后台接数据的起始位置
     */
    public static int mIndex = 0;
    /**
     * 记录总数
     */
    private int recordNum;
    /**
     * Sequence of the clicked order, sent as the only entry of request 114.
     */
    private String orderSeq;
    /**
     * Sent as instalmentPlan in every request; nothing in this class reassigns it.
     */
    private String mInstalmentPlan = "0";
    /**
     * 保存页面
     */
    private View recordListView;
    /**
     * Rows of the most recently received page only. allList holds every page received so far.
     */
    public List<Map<String, Object>> lists = null;
    /**
     * 用于保存每页返回的数据
     */
    List<Map<String, Object>> allList = new ArrayList<Map<String, Object>>();
    /**
     * Footer button for the next page. It is visible only while fillData2ListView finds that
     * mIndex is still below recordNum.
     */
    private Button btn_query_getMore;

    /**
     * 列表返回
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hands control to the controller's view 0. Nothing here is cleared, so the singleton
            // keeps its rows and dates.
            QuickpayControler.getInstance().loadView(
                    0, null);
        }
    };
    /**
     * 开始日期
     */
    View.OnClickListener startDateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Seeds the picker from the button's current text. Picking a date only changes that
            // text; no query is sent until Query or a quick range is pressed.
            createDateDialog(btn_query_startDate);
        }
    };
    /**
     * 结束日期
     */
    View.OnClickListener endDateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same as the start date, but for the end button.
            createDateDialog(btn_query_endDate);
        }
    };
    /**
     * 上周
     */
    View.OnClickListener lastWeekListener = new View.OnClickListener() {

        @Override
	    public void onClick(View v) {
			// Returns early when Main reports a fast double click, so a quick repeated tap does
			// not send a second request.
			if(Main.getInstance().isFastDoubleClick()){
				return;
             } else {
                 // A new range starts a fresh result set. Paging restarts at 0, old rows are
                 // dropped, and an adapter over the now empty list replaces the old one before the
                 // request goes out.
                 mIndex = 0;
                 allList.clear();
                 QuickpayQueryAdapter quickpay_adapter = new QuickpayQueryAdapter(Main.getInstance(), allList);
                 list_query_view.setAdapter(quickpay_adapter);
                 setListViewColor();
                 btn_query_getMore.setVisibility(View.GONE);

                 // End minus 6 days gives a seven-day span counting both ends. The values are
                 // written to the buttons because sendCustomQuery re-reads startDate and endDate
                 // from their text. This also replaces a manually picked end date with the system
                 // date.
                 startDate = cacheEndDate.minusDays(6);
                 btn_query_endDate.setText(cacheEndDate.format("YYYY/MM/DD"));
                 btn_query_startDate.setText(startDate.format("YYYY/MM/DD"));
                 // 向后台发送请求，查询结果
                 sendCustomQuery(TAGLASTWEEKQUERY);
             }
        }
    };
    /**
     * 上月
     */
    View.OnClickListener lastMonthListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
			if(Main.getInstance().isFastDoubleClick()){
				return;
			} else {
                 mIndex = 0;
                 allList.clear();
                 QuickpayQueryAdapter quickpay_adapter = new QuickpayQueryAdapter(Main.getInstance(), allList);
                 list_query_view.setAdapter(quickpay_adapter);
                 btn_query_getMore.setVisibility(View.GONE);
                 setListViewColor();

                 // One calendar month back from the system date. Like every quick range, it skips
                 // the checks that sendCustomQuery applies to the custom tag.
                 startDate = cacheEndDate.minusMonths(1);
                 btn_query_endDate.setText(cacheEndDate.format("YYYY/MM/DD"));
                 btn_query_startDate.setText(startDate.format("YYYY/MM/DD"));
                 // 向后台发送请求，查询结果
                 sendCustomQuery(TAGLASTMONTHQUERY);
             }
        }
    };
    /**
     * 近三个月
     */
    View.OnClickListener lastThreeMonthListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
			if(Main.getInstance().isFastDoubleClick()){
				return;
			} else {
                 mIndex = 0;
                 allList.clear();
                 QuickpayQueryAdapter quickpay_adapter = new QuickpayQueryAdapter(Main.getInstance(), allList);
                 list_query_view.setAdapter(quickpay_adapter);
                 btn_query_getMore.setVisibility(View.GONE);

                 setListViewColor();

                 // Three months back matches the longest span the custom check allows.
                 startDate = cacheEndDate.minusMonths(3);
                 btn_query_endDate.setText(cacheEndDate.format("YYYY/MM/DD"));
                 btn_query_startDate.setText(startDate.format("YYYY/MM/DD"));
                 // 向后台发送请求，查询结果
                 sendCustomQuery(TAGLASTTHREEMONTHQUERY);
             }
        }
    };
    /**
     * 查询
     */
    View.OnClickListener queryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
			if(Main.getInstance().isFastDoubleClick()){
				return;
			} else {
                 // Same reset as the quick buttons, but the dates stay as the user picked them and
                 // are validated in sendCustomQuery before any request.
                 mIndex = 0;
                 allList.clear();
                 btn_query_getMore.setVisibility(View.GONE);
                 QuickpayQueryAdapter quickpay_adapter = new QuickpayQueryAdapter(Main.getInstance(), allList);
                 list_query_view.setAdapter(quickpay_adapter);
                 setListViewColor();
                 sendCustomQuery(TAGCUSTOMQUERY);
			 }
        }
    };
    /**
     * 查看更多
     */
    View.OnClickListener moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			if(Main.getInstance().isFastDoubleClick()){
				return;
             } else {
				 // Requests the next page starting at mIndex, which fillData2ListView advanced by
				 // 10 after the last page. The range is the startDate and endDate left by the last
				 // query.
				 sendHttp2Service(mIndex);
			 }
        }
    };
    /**
     * 查询条件框弹出
     */
    View.OnClickListener upListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
			if(Main.getInstance().isFastDoubleClick()){
				return;
			}else{
				// Only starts the fade. The actual panel swap happens in the fade_out end listener
				// set by setAnimListener.
				layout_query_condition.startAnimation(fade_out);
				 // Before any query, startDate and endDate are still null, so the summary falls
				 // back to the default cached range. After a query, the DateTime values are joined
				 // using their own string form.
				 if(null!=startDate&&null!=endDate){
					 text_query_date.setText(startDate+" - "+endDate);

				 } else{
					 String dateString = cacheStartDate.format("YYYY/MM/DD")
					 + " - " + cacheEndDate.format("YYYY/MM/DD");
					 text_query_date.setText(dateString);

				 }

			}
        }
    };
    /**
     * 查询结果框弹出
     */
    View.OnClickListener downListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
			if(Main.getInstance().isFastDoubleClick()){
				return;
			}else{
				// Uses the same fade_out as upListener. The end listener decides the direction
				// from which panel is currently visible.
				layout_query_result.startAnimation(fade_out);
			}

        }
    };

    /**
     * 详情返回
     */
    View.OnClickListener detailBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // popView(2) is called first, then the list view saved in initView is put back. Its
            // rows and paging state reappear without a new request. If no list view was built yet,
            // tag 61 is loaded fresh.
            Main.getInstance().popView(2);
            if (recordListView != null) {
                Main.getInstance().setView(recordListView);
            } else {
                QuickpayControler.getInstance().loadView(
                        61, null);
            }
        }
    };
    /**
     * ListView点击item
     */
    AdapterView.OnItemClickListener adapterItemAdapter = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            // position is used directly as an index into allList, the list that the current
            // adapter was built over.
            Map<String, Object> map = new HashMap<String, Object>();
            clickMap = allList.get(position);
            orderSeq = (String) clickMap.get("orderSeq");
            map.put("orderSeq", orderSeq);
            // Request 114 fetches this order's detail. clickMap stays set so the tag 62 screen can
            // show the row's own fields beside the fetched result.
            QuickpayControler.getInstance().responseOnclick(
                    114, map);
        }

    };


    /**
     * Private so that instances come only from getInstance.
     */
    private QuickpayQueryView() {

    }
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static QuickpayQueryView getInstance() {
        if (instance == null) {
            instance = new QuickpayQueryView();
        }
        return instance;
    }

    @Override
    public View loadView(Object obj) {
        // obj must be an Integer tag. 61 builds the query list and 62 the order detail; any other
        // value inflates nothing and returns null.
        int tag = (Integer) obj;
        // Order matters: initView binds the widgets that initData and initListener then use. For
        // example, setSystemTime writes into the date buttons.
        View v = initView(tag);
        initData(tag);
        initListener(tag);
        switch (tag) {
            case 61:
                // 如果有数据就添加adapter，没则默认没有
                if (allList != null) {
                    // Old rows from an earlier visit are dropped, so the newly inflated ListView
                    // starts with an empty adapter and a transparent background.
                    allList.clear();

                    QuickpayQueryAdapter quickpay_adapter = new QuickpayQueryAdapter(
                            Main.getInstance(), allList);
                    list_query_view.setAdapter(quickpay_adapter);
                    setListViewColor();
                    list_query_view.setOnItemClickListener(adapterItemAdapter);

                    // mIndex is not reset here, so it may still hold the previous query's value.
                    // The more button stays hidden when that value already covers recordNum.
                    if (mIndex >= recordNum) {
                        btn_query_getMore.setVisibility(View.GONE);
                    }

                }
                break;
            case 62:
                break;
        }
        return v;
    }

    private View initView(int tag) {
        View v = null;
        LayoutInflater mInflater = LayoutInflater.from(Main.getInstance());
        switch (tag) {
            case 61:
                // Each call inflates a new list screen and rebinds every list-screen field to its
                // widgets.
                v = mInflater.inflate(R.layout.phone_quickpay_query, null);

                btn_query_back = (Button) v
                        .findViewById(R.id.btn_quickpay_query_back);
                btn_query_startDate = (com.brinolin.electronicpayment.view.DateButton) v
                        .findViewById(R.id.btn_quickpay_query_startDate);
                btn_query_endDate = (com.brinolin.electronicpayment.view.DateButton) v
                        .findViewById(R.id.btn_quickpay_query_endDate);
                btn_query_lastWeek = (Button) v
                        .findViewById(R.id.btn_quickpay_query_lastWeek);
                btn_query_lastMonth = (Button) v
                        .findViewById(R.id.btn_quickpay_query_lastMonth);
                btn_query_lastThreeMonth = (Button) v
                        .findViewById(R.id.btn_quickpay_query_lastThreeMonths);
                btn_query_query = (Button) v
                        .findViewById(R.id.btn_quickpay_query_query);
                ll_query_up = (LinearLayout) v.findViewById(R.id.ll_quickpay_query_up);

                layout_query_result = (RelativeLayout) v.findViewById(R.id.query_result);
                layout_query_condition = (LinearLayout) v.findViewById(R.id.query_condition);
                text_query_date = (TextView) v.findViewById(R.id.query_date);
                text_query_fenqi = (TextView) v.findViewById(R.id.query_fenqi);
                ll_down_pull = (View) v.findViewById(R.id.ll_down_pull);
                list_query_view = (ListView) v
                        .findViewById(R.id.list_quickpay_query_view);

                // The footer is inflated against the list only for layout parameters (attach
                // false), then added as a footer so the more button sits after the last row.
                Button footer = (Button) mInflater.inflate(
                        R.layout.phone_quickpay_query_list_footer, list_query_view,
                        false);
                list_query_view.addFooterView(footer);
                btn_query_getMore = (Button) footer
                        .findViewById(R.id.btn_query_getMore);
                // Hidden until fillData2ListView receives a page with rows.
                btn_query_getMore.setVisibility(View.GONE);


                // 动画加载
                fade_in = AnimationUtils.loadAnimation(Main.getInstance(), R.anim.pro_query_in);
                fade_out = AnimationUtils.loadAnimation(Main.getInstance(),
                        R.anim.pro_query_out);
                // Must come after fade_out is loaded, because the end listener is attached to that
                // object.
                setAnimListener();

                // Saved so that detailBackListener can restore this exact view, with its rows,
                // when leaving the detail screen.
                recordListView = v;

                break;
            case 62:
                // Each call inflates a new detail screen; the fields bound here are filled by
                // initData for tag 62.
                v = mInflater.inflate(R.layout.phone_quickpay_query_detail, null);

                text_query_detail_orderNo = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_orderNo);
                text_query_detail_orderAccount = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_orderAccount);
                text_query_detail_merchantName = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_merchantName);
                text_query_detail_tran_code = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_pay_type);
                text_query_detail_cardNo = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_cardNo);
                text_query_detail_orderStatus = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_orderStatus);
                text_query_detail_orderTime = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_orderTime);
                text_query_detail_fenqiqishu = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_fenqiqishu);
                text_query_detail_shouxufei = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_shouxufei);
                text_query_detail_shoufujine = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_shoufujine);
                text_query_detail_fenqijine = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_fenqijine);
                text_query_detail_remarks = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_remark);
                text_query_detail_nikename = (TextView) v.
                        findViewById(R.id.text_quickpay_order_detail_cardnickName);

                text_quickpay_order_detail_cardType = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_cardType);

                text_query_detail_pay_chal = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_pay_chal);
                text_query_detail_pay_seq = (TextView) v
                        .findViewById(R.id.text_quickpay_order_pay_seq);
                text_query_detail_terminalFlag = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_pay_terminalFlag);
                text_query_detail_pay_way = (TextView) v
                        .findViewById(R.id.text_quickpay_order_detail_pay_way);

                viewPager_query_detail_payinfo = (ViewPager) v
                        .findViewById(R.id.pay_detail_pager);

                viewPager_query_detail_listback = (ViewPager) v
                        .findViewById(R.id.pay_listback_pager);

                btn_query_detail_back = (Button) v
                        .findViewById(R.id.btn_quickpay_order_detail_back);

                layout_query_detail_credit = (LinearLayout) v
                        .findViewById(R.id.layout_quickpay_order_detail_credit);
                backInfo = (RelativeLayout) v
                        .findViewById(R.id.backInfo);

                complish = (Button) v
                        .findViewById(R.id.complish);
                break;
        }
        return v;
    }

    /**
     * Tag 61 wires the list-screen controls. Tag 62 wires the two detail exits, which share one
     * listener.
     */
    private void initListener(int tag) {
        switch (tag) {
            case 61:
                btn_query_back.setOnClickListener(backListener);
                btn_query_startDate.setOnClickListener(startDateListener);
                btn_query_endDate.setOnClickListener(endDateListener);
                btn_query_lastWeek.setOnClickListener(lastWeekListener);
                btn_query_lastMonth.setOnClickListener(lastMonthListener);
                btn_query_lastThreeMonth
                        .setOnClickListener(lastThreeMonthListener);
                btn_query_query.setOnClickListener(queryListener);
                btn_query_getMore.setOnClickListener(moreListener);
                ll_query_up.setOnClickListener(upListener);
                ll_down_pull.setOnClickListener(downListener);
                break;
            case 62:
                btn_query_detail_back.setOnClickListener(detailBackListener);
                complish.setOnClickListener(detailBackListener);
                break;
        }
    }

    private void initData(int tag) {
        // Read for every tag, though only tag 61 uses it.
        String systemDate = DataCenter.getInstance().getSystemDate();

        switch (tag) {
            case 61:
                // Sets the default three-day range on the buttons and in the summary.
                setSystemTime(systemDate);
                break;
            case 62:
                // Detail result held by DataCenter. It supplies listPay, listBack and the plan
                // fields; the other order fields come from clickMap.
                Map<String, Object> res = (Map<String, Object>) DataCenter
                        .getInstance().getmCPayDetailQuerySubmit();
                JSONArray listPayArray = (JSONArray) res
                        .get("listPay");
                JSONArray listBackPay = (JSONArray) res
                        .get("listBack");
                String curCode = (String) clickMap.get("curCode");
                String orderAmount = (String) clickMap.get("orderAmount");
                String merchantName = (String) clickMap.get("merchantName");
                String orderMoneyType = (String) clickMap.get("curCode");
                String customerCardNo = (String) clickMap.get("cardNo");
                String cardType = (String) clickMap.get("cardType");
                String status = (String) clickMap.get("orderStatus");
                String orderTime = (String) clickMap.get("orderTime");
                String terminalFlag = (String) clickMap.get("terminalFlag");
                // planNumber comes from the detail result, not from the clicked row.
                String instalmentPlan = (String) res.get("planNumber");
                String merchantCode = (String) clickMap.get("orderNo");
                String remark = (String) clickMap.get("remark");
                // The card nickname comes from the same DataCenter map that supplies acctNo for
                // the query request.
                String nickName = (String) ((Map) DataCenter.getInstance().getmCPayCardPaymentVerify()).get("cardNickname");
                String payChal = (String) clickMap.get("channelType");
                String paySeq = (String) clickMap.get("transactionId");
                String tran_code = (String) clickMap.get("tranCode");

                String pay_way = (String) clickMap.get("payType");

                // Concatenating with an empty string turns a number into text, and turns a missing
                // value into the text "null".
                String planFee = "" + res.get("planFee");
                String planFirstAmount = "" + res.get("planFirstAmount");
                String planPerAmount = "" + res.get("planPerAmount");

                text_quickpay_order_detail_cardType.setText(getCardName(cardType));

                text_query_detail_orderNo.setText(merchantCode);
                text_query_detail_nikename.setText(nickName);
                text_query_detail_pay_chal.setText(getChnl(payChal));
                text_query_detail_pay_seq.setText(paySeq);
                text_query_detail_terminalFlag
                        .setText(getTerminal(terminalFlag));
                text_query_detail_tran_code.setText(getTranCode(tran_code));
                // Currency code 001 wraps the amount as 人民币…元. Any other code puts the amount
                // first, then the currency label after a space.
                if ("001".equals(orderMoneyType))
                    orderAmount = "人民币" + getMoney(orderAmount) + "元";
                else {
                    orderAmount = getMoney(orderAmount) + " " + getCurCode(orderMoneyType);
                }
                text_query_detail_orderAccount.setText(formatCurCodeAndMoney(orderAmount));
                text_query_detail_merchantName.setText(merchantName);
                text_query_detail_cardNo.setText(getCardNumber(customerCardNo));
                text_query_detail_nikename.setText(nickName);
                text_query_detail_orderStatus.setText(getPayState(status));
                text_query_detail_orderTime.setText(formatDate(orderTime));
                text_query_detail_remarks.setText(remark);
                text_query_detail_pay_way.setText(getPayMethod(pay_way));

                // A null or empty planNumber means a one-time payment, and the instalment block
                // keeps its layout visibility. Otherwise the block is shown, and the fee, first
                // amount and per-period amount use the same currency rule as the order amount.
                if (instalmentPlan == null || instalmentPlan.equals("")) {
                    // 非分期
                    text_query_detail_fenqiqishu.setText(R.string.onetimepay);
                } else {
                    // 分期
                    layout_query_detail_credit.setVisibility(View.VISIBLE);

                    text_query_detail_fenqiqishu.setText(instalmentPlan);

                    // Instalment amounts are drawn in the money colour from resources.
                    text_query_detail_shouxufei.setTextColor(Main
                            .getInstance().getResources()
                            .getColor(R.color.money));
                    if ("001".equals(orderMoneyType)) {
                        planFee = "人民币" + getMoney(planFee) + "元";
                        planFirstAmount = "人民币" + getMoney(planFirstAmount) + "元";
                        planPerAmount = "人民币" + getMoney(planPerAmount) + "元";
                    } else {
                        planFee = getMoney(planFee) + " " + getCurCode(orderMoneyType);
                        planFirstAmount = getMoney(planFirstAmount) + " " + getCurCode(orderMoneyType);
                        planPerAmount = getMoney(planPerAmount) + " " + getCurCode(orderMoneyType);
                    }
                    text_query_detail_shouxufei.setText(formatCurCodeAndMoney(planFee));

                    text_query_detail_shoufujine.setTextColor(Main
                            .getInstance().getResources()
                            .getColor(R.color.money));
                    text_query_detail_shoufujine.setText(formatCurCodeAndMoney(planFirstAmount));

                    text_query_detail_fenqijine.setTextColor(Main.getInstance()
                            .getResources().getColor(R.color.money));
                    text_query_detail_fenqijine.setText(formatCurCodeAndMoney(planPerAmount));
                }

                // The pay-info pager is set from listPay on every detail load.
                viewPager_Adapter = new OrderDetailPagerAdapter(
                        Main.getInstance(), listPayArray);
                viewPager_query_detail_payinfo.setAdapter(viewPager_Adapter);

                // The listBack pager is built only for a non-null, non-empty array; otherwise its
                // container is hidden.
                if (res.get("listBack") != null
                        && ((JSONArray) res.get("listBack")).size() > 0
                        && listBackPay != null) {
                    backInfo.setVisibility(View.VISIBLE);
                    backList_Adapter = new ListBackPagerAdapter(
                            Main.getInstance(), listBackPay);
                    viewPager_query_detail_listback.setAdapter(backList_Adapter);
                } else {
                    backInfo.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * systemDate must parse through getDateItem. The end date is the system date and the default
     * start is two days earlier, so the default range covers three days counting both ends.
     */
    private void setSystemTime(String systemDate) {
        Map<String, Integer> map = getDateItem(systemDate);
        mYear = map.get("year");
        mMonth = map.get("month");
        mDay = map.get("day");

        btn_query_endDate.setText(mYear + "/" + DateUtil.getTime(mMonth, mDay));
        // cacheEndDate anchors every quick range and every custom check, and is assigned only
        // here.
        cacheEndDate = new DateTime(mYear + "/"
                + DateUtil.getTime(mMonth, mDay), "YYYY/MM/DD");
        // 设置默认的查询时间为前三天的时间
        cacheStartDate = cacheEndDate.minusDays(2);
        btn_query_startDate.setText(cacheStartDate.format("YYYY/MM/DD"));

        String dateString = cacheStartDate.format("YYYY/MM/DD") + " - "
                + cacheEndDate.format("YYYY/MM/DD");
        // The summary starts out showing this default range.
        text_query_date.setText(dateString);

    }

    /**
     * The button must hold text that getDateItem can parse, or reading the missing parts fails
     * before the dialog opens.
     */
    private void createDateDialog(final Button b) {
        Context ctx = Main.getInstance();
        String string = b.getText().toString();
        Map<String, Integer> map = getDateItem(string);
        int initialYear = map.get("year");
        int initialMonth = map.get("month");
        int initialDay = map.get("day");

        // DatePickerDialog counts months from 0, so the initial month is passed as month - 1.
        DatePickerDialog dialog = new DatePickerDialog(ctx,
                new DatePickerDialog.OnDateSetListener() {
                    String month = "";
                    String day = "";

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        mChangeYear = year;
                        // Adding 1 converts the month back. Single digits get a leading zero, so
                        // month 3 becomes 03 and day 12 stays 12, matching the YYYY/MM/DD pattern
                        // that getBtnTime parses.
                        mChangeMonth = monthOfYear + 1;
                        mChangeDay = dayOfMonth;
                        if (mChangeMonth <= 9) {
                            month = "0" + mChangeMonth;
                        } else {
                            month = "" + mChangeMonth;
                        }
                        if (mChangeDay <= 9) {
                            day = "0" + mChangeDay;
                        } else {
                            day = "" + mChangeDay;
                        }
                        // Writes to the button the dialog was opened from, so one method serves
                        // both start and end dates.
                        b.setText(mChangeYear + "/" + month + "/" + day);
                    }
                }, initialYear, initialMonth - 1, initialDay);
        dialog.show();
    }

    /**
     * Replaces startDate and endDate with whatever the buttons show, including dates just written
     * by a quick range.
     */
    private void getBtnTime() {
        startDate = new DateTime(btn_query_startDate.getText().toString(),
                "YYYY/MM/DD");
        endDate = new DateTime(btn_query_endDate.getText().toString(),
                "YYYY/MM/DD");
    }

    private void sendCustomQuery(int tag) {
        getBtnTime();
        // Only the custom tag is validated. The quick tags build their ranges from the system date
        // and request the first page at once.
        switch (tag) {
            //自定义时间
            case TAGCUSTOMQUERY:
                //查询开始日期不能早于当前日期的一年前
                if (startDate.lt(cacheEndDate.minusYears(1))) {
                    // On any failed check, both buttons return to the default cached range and no
                    // request is sent. startDate and endDate keep the rejected values until the
                    // next getBtnTime.
                    showDialog("查询起始日期不能早于当前日期的一年前",
                            Main.getInstance());
                    this.btn_query_startDate.setText(cacheStartDate
                            .format("YYYY/MM/DD"));
                    this.btn_query_endDate
                            .setText(cacheEndDate.format("YYYY/MM/DD"));
                } else {
                    LogGloble.i(TAG, "quick query startTime is validate");

                    // Second check: an end date later than the system date is rejected.
                    if (cacheEndDate.lt(endDate)) {
                        showDialog("查询截止日期不能晚于当前日期",
                                Main.getInstance());
                        this.btn_query_startDate.setText(cacheStartDate
                                .format("YYYY/MM/DD"));
                        this.btn_query_endDate
                                .setText(cacheEndDate.format("YYYY/MM/DD"));
                    } else {
                        LogGloble.i(TAG, "quick query endTime is validate");

                        // Third check: the span is capped at three months, so a start 4 months
                        // before the end fails here.
                        if (startDate.lt(endDate.minusMonths(3))) {
                            showDialog("查询的日期范围最长为3个月，请修改",
                                    Main.getInstance());
                            this.btn_query_startDate.setText(cacheStartDate
                                    .format("YYYY/MM/DD"));
                            this.btn_query_endDate
                                    .setText(cacheEndDate.format("YYYY/MM/DD"));
                        } else {
                            // Last check: a start later than the end is rejected.
                            if (endDate.lt(startDate)) {
                                showDialog("起始日期不能晚于结束日期",
                                        Main.getInstance());
                                this.btn_query_startDate.setText(cacheStartDate
                                        .format("YYYY/MM/DD"));
                                this.btn_query_endDate.setText(cacheEndDate
                                        .format("YYYY/MM/DD"));
                            } else {
                                // The first page (index 0) goes out only after all four checks
                                // pass.
                                sendHttp2Service(0);
                            }
                        }
                    }
                }
                break;
            //上周
            case TAGLASTWEEKQUERY:
                sendHttp2Service(0);
                break;
            //上月
            case TAGLASTMONTHQUERY:
                sendHttp2Service(0);
                break;
            //近三个月
            case TAGLASTTHREEMONTHQUERY:
                sendHttp2Service(0);
                break;
        }
    }

    /**
     * Needs startDate and endDate set by getBtnTime. The page size of 10 equals the step
     * fillData2ListView adds to mIndex, so currentIndex lines up with the rows already loaded.
     */
    private void sendHttp2Service(int startIndex) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("startDate", startDate.format("YYYY/MM/DD"));
        map.put("endDate", endDate.format("YYYY/MM/DD"));
        // acctNo comes from the card-verify map in DataCenter, the same map that supplies the
        // detail nickname.
        map.put(
                "acctNo",
                ((Map) DataCenter.getInstance()
                        .getmCPayCardPaymentVerify())
                        .get("acctNo"));
        map.put("instalmentPlan", mInstalmentPlan);
        map.put("currentIndex", startIndex);
        map.put("pageSize", "10");
        // Request 113 is the list query; its result is appended through fillData2ListView.
        QuickpayControler.getInstance().responseOnclick(
                113, map);

    }

    private Map<String, Integer> getDateItem(String string) {
        // 格式如 YYYY/MM/DD 或 YYYY/MM/DD hh:mm:ss
        Map<String, Integer> map = new HashMap<String, Integer>();

        // With no slash, indexOf returns -1, the key is left out and substring(0) keeps the whole
        // text. A caller that unboxes the missing key into an int then throws
        // NullPointerException.
        int index = string.indexOf("/");
        if (index > 0) {
            //年
            map.put("year", Integer.parseInt(string.substring(0, index)));
        }
        // Everything after the first slash is passed on, so the month and day are parsed from the
        // rest.
        String mTimes = string.substring(index + 1);
        index = mTimes.indexOf("/");
        if (index > 0) {
            //月
            map.put("month", Integer.parseInt(

                    mTimes.substring(0, index)));
        }
        String sTimes = mTimes.substring(index + 1);
        // The day ends at the first space, which drops any hh:mm:ss part. Without a space, the
        // rest is parsed whole, and a non-digit throws NumberFormatException.
        index = sTimes.indexOf(" ");
        if (index > 0) {
            //日
            map.put("day", Integer.parseInt(sTimes.substring(0, index)));
        } else {
            //日
            map.put("day", Integer.parseInt(sTimes));
        }
        return map;
    }

    /**
     * load res to my ListView
     *
     * @param resultObj
     */
    public void fillData2ListView(Object resultObj) {
        // Advances the shared start index by the page size (10) for every page received, even an
        // empty one. The "more" button sends this value as currentIndex, and the button is hidden
        // once the index reaches recordNum. With recordNum 25 the index goes 10, 20, 30, so the
        // button disappears after the third page.
        mIndex += 10;
        // resultObj must be a Map holding recordNumber and TransList. recordNumber is parsed from
        // its text form, so either a number or a numeric string works.
        Map<String, Object> chaxunMap = (Map<String, Object>) resultObj;
        // 保存总的记录数
        recordNum = Integer.parseInt("" + chaxunMap.get("recordNumber"));
        lists = (List<Map<String, Object>>) chaxunMap.get("TransList");

        // A page with rows shows the more button first; the check below hides it again once all
        // rows are loaded.
        if (null != lists && lists.size() > 0) {
            btn_query_getMore.setVisibility(View.VISIBLE);

            for (int i = 0; i < lists.size(); i++) {
                Map<String, Object> map = lists.get(i);
                // Rows are appended, not replaced, so the list grows page by page and click
                // positions keep indexing allList.
                allList.add(map);
            }

            // After each page, a new adapter over the grown allList replaces the old one.
            QuickpayQueryAdapter shenqingAdapter = new QuickpayQueryAdapter(
                    Main.getInstance(), allList);
            list_query_view.setAdapter(shenqingAdapter);
            setListViewColor();

            list_query_view.setOnItemClickListener(adapterItemAdapter);

            // With recordNum 10 and one page loaded, mIndex is 10, so the button hides
            // immediately.
            if (mIndex >= recordNum) {
                btn_query_getMore.setVisibility(View.GONE);
            }
        } else {
            // An empty page hides the button and shows the no-records dialog. This includes a page
            // fetched by the more button.
            btn_query_getMore.setVisibility(View.GONE);
            showDialog("对不起，未找到符合条件的交易记录", Main.getInstance());
        }
    }

    /**
     * Direction comes from visibility: if the condition panel is showing, it is hidden and the
     * result panel fades in; otherwise the result panel is hidden and the condition panel fades
     * in.
     */
    private void setAnimListener() {
        fade_out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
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

    /**
     * 将交易列表的背景色根据list返回赋值
     */
    private void setListViewColor() {
        // A white background only when there are rows, so an empty list shows whatever lies behind
        // it.
        if (allList.size() > 0) {
            list_query_view.setBackgroundColor(Color.WHITE);
        } else {
            list_query_view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 将数值对象转换为字符串
     *
     * @param obj
     * @param type
     * @return
     */
    private String castObj2String(Object obj, String type) {
        // Returns null for a null input or a type other than BigDecimal or Integer, logging the
        // latter. A BigDecimal is rounded half-up to three decimals, so 1.2345 becomes "1.235".
        String res = null;
        if (obj != null) {
            if (obj instanceof java.math.BigDecimal) {
                res = ((java.math.BigDecimal) obj).setScale(3,
                        java.math.BigDecimal.ROUND_HALF_UP).toString();
            } else if (obj instanceof java.lang.Integer) {
                res = Integer.toString((Integer) obj);
            } else {
                LogGloble.e(TAG, "other datatype can't parse from the remote server");
            }
        }
        return res;
    }
}
