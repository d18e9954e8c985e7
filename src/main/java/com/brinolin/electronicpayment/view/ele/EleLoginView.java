/*
 * Builds the phone-number login screen. loadView inflates the layout, binds the widgets, restores
 * a remembered phone number from the "config" preferences and then wires the click handlers, in
 * that order. A login click runs empty-field checks (judgeNull), then regex checks, then passes
 * the password box to setPassworldValues before asking EleLoginControler for request 51. The
 * controller shows or hides the image-captcha row through setImageLayout and reports each fetched
 * captcha through setImg, whose text label also works as a retry button. One shared instance comes
 * from getInstance, and each loadView call rebinds its widget fields to the newly inflated layout.
 */
package com.brinolin.electronicpayment.view.ele;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cfca.mobile.sip.CFCASipDelegator;
import cfca.mobile.sip.SipBox;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.controler.ele.EleLoginControler;
import com.brinolin.electronicpayment.controler.ele.ElectronicControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EleLoginView extends ShowView {

    private static final String TAG = "EleLoginView";

    /**
     * Shared instance created lazily by getInstance; the widget fields below are reassigned on
     * each loadView, so they refer to the layout returned last.
     */
    private static EleLoginView ele = null;

    private EditText ed_login_phone;

    /**
     * Password entry box from the CFCA SIP library; its text is only tested for emptiness, and the
     * box itself is handed to setPassworldValues to fill the request map.
     */
    private SipBox ed_password;

    private EditText imagecode_edit_text;

    private TextView img_tv;

    private ImageView img;

    private CheckBox cb_remember;

    private Button btn_login;

    private Button btn_cancel;

    private RelativeLayout imgValidation_rlyt;

    private Object mData;

    private Activity mAct;

    private String randomKey;

    /**
     * Opened lazily from the private "config" file in initRememberPhone, and read again at login
     * when the phone field still holds the restored saved number.
     */
    SharedPreferences sharedPreferences = null;

    /**
     * Result of the last setPassworldValues call; request 51 is sent only when it is true.
     */
    private boolean passwordReady = false;

    public EleLoginView() {
        super();
    }

    public static EleLoginView getInstance() {
        if (ele == null) {
            ele = new EleLoginView();
        }
        return ele;
    }

    @Override
    public View loadView(Object data) {
        // mAct must be set before initPhoneLoginView, which casts it to CFCASipDelegator for the
        // password box; an Activity that does not implement that interface fails with
        // ClassCastException.
        mAct = DataCenter.getInstance().getAct();
        mData = data;
        View view = LayoutInflater.from(Main.getInstance()).inflate(
                R.layout.phone_login, null);
        // Widgets must be bound first, because initRememberPhone fills them and initPhoneClick
        // attaches listeners to them; running either earlier would hit null fields.
        initPhoneLoginView(view);
        initRememberPhone();
        initPhoneClick();
        return view;
    }

    private void initPhoneClick() {
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the captcha image asks the controller for a new one; the result arrives
                // later through setImg.
                EleLoginControler.getInstance().getRequestImg(BaseControler.IMG_URL,
                        1000);
            }
        });

        img_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label shows a loading message and stays unclickable until setImg reaches its
                // failure branch, so a second tap cannot start another fetch while one is pending.
                img_tv.setText(DataCenter.getInstance().getAct().getResources()
                        .getString(R.string.validation_getting));
                img_tv.setClickable(false);
                EleLoginControler.getInstance().getRequestImg(BaseControler.IMG_URL,
                        1000);
            }
        });
        // Starts with no retry possible and the image hidden; setImg decides what becomes visible
        // once a captcha fetch completes.
        img_tv.setClickable(false);
        img.setVisibility(View.GONE);
        btn_login.setOnClickListener(logintelClick);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the flow flag from EleLoginControler equals Electornic.COMMON_QUERY,
                // cancelling closes the whole Main activity; any other flag returns to view 100 of
                // ElectronicControler.
                if (Electornic.COMMON_QUERY.equals(EleLoginControler.getInstance()
                        .getFalg())) {
                    Main.getInstance().finish();
                } else {
                    ElectronicControler.getInstance().loadView(100, null);
                }
            }

        });

    }

    /**
     * 根据返回的数据进行判断图片的显示状态
     *
     * @param d 验证码文字或图片
     */
    public void setImg(Object d) {
        // A String result is shown in the label in place of the image; the label's clickability is
        // left unchanged.
        if (d != null && d instanceof String) {
            img_tv.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
            img_tv.setText((String) d);
        } else if (d != null && d instanceof Drawable) {
            // A Drawable replaces the label with the image; nothing happens if img has not been
            // bound yet.
            if (img != null) {
                img.setImageDrawable((Drawable) d);
                img.setVisibility(View.VISIBLE);
                img_tv.setVisibility(View.GONE);
            }
        } else {
            // Null or any other type counts as a failed fetch: the failure message is shown and
            // the label becomes clickable again, so tapping it retries through the listener set in
            // initPhoneClick.
            img.setVisibility(View.GONE);
            img_tv.setVisibility(View.VISIBLE);
            img_tv.setText(DataCenter.getInstance().getAct().getResources()
                    .getString(R.string.validation_getting_failure));
            img_tv.setClickable(true);
        }

    }

    /**
     * 初始化是否记住手机号码
     */
    private void initRememberPhone() {
        if (sharedPreferences == null) {
            sharedPreferences = Main.getInstance().getSharedPreferences("config",
                    Context.MODE_PRIVATE);
        }
        // A non-empty stored LOGIN_USERNAME means the number was remembered: the box is ticked,
        // the field shows the getPhoneNumber form of it and focus moves to the password.
        String str1 = sharedPreferences.getString("LOGIN_USERNAME", "");
        if (!"".equals(str1)) {
            cb_remember.setChecked(true);
            ed_login_phone.setText(getPhoneNumber(str1));
            ed_password.requestFocus();
        } else {
            ed_login_phone.setText("");
            ed_login_phone.requestFocus();
        }

        // The watcher is added after the initial setText, so restoring the remembered number does
        // not clear the field.
        ed_login_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit while the text contains '*' empties the field, so the restored number
                // cannot be partly edited and a full number must be typed; the nested setText("")
                // re-enters this method with text that has no '*', so it stops there.
                if (ed_login_phone.getText().toString().contains("*")) {
                    ed_login_phone.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initPhoneLoginView(View view) {
        ed_login_phone = (EditText) view.findViewById(R.id.ed_login_phone);
        ed_password = (SipBox) view.findViewById(R.id.ed_password_phone);
        ed_password.setCipherType(0);
        ed_password.setSipDelegator((CFCASipDelegator) mAct);
        imagecode_edit_text = (EditText) view
                .findViewById(R.id.imagecode_edit_text);
        img = (ImageView) view.findViewById(R.id.phoneusercode);
        img_tv = (TextView) view.findViewById(R.id.phoneusercode_tv);
        imgValidation_rlyt = (RelativeLayout) view
                .findViewById(R.id.imgvalidation_rlyt);
        // The captcha row starts hidden; only setImageLayout(true, …) shows it, and judgeNull and
        // the login handler check its visibility to decide whether a captcha is required.
        imgValidation_rlyt.setVisibility(View.GONE);

        cb_remember = (CheckBox) view.findViewById(R.id.checkBox_rememberphone);
        btn_login = (Button) view.findViewById(R.id.login_button_tele);
        btn_cancel = (Button) view.findViewById(R.id.top_cancle);
        setPassworddRules(ed_password);
    }

    /**
     * Three stages, each gating the next: judgeNull, then regexpDateAndAlert, then
     * setPassworldValues; request 51 is sent with mMap only after all three succeed.
     */
    public View.OnClickListener logintelClick = new View.OnClickListener() {
        public void onClick(View v) {

            Map<String, Object> mMap = new HashMap<String, Object>();

            if (judgeNull()) {
                ed_login_phone.getText().toString();
                boolean isRemember = cb_remember.isChecked();
                // Text containing '*' is treated as the restored saved number, so the login name
                // is taken from preferences rather than from the field.
                if (ed_login_phone.getText().toString().contains("*")) {
                    mMap.put("loginName", sharedPreferences.getString("LOGIN_USERNAME", ""));
                } else {
                    mMap.put("loginName", ed_login_phone.getText().toString());
                }
                // validationChar is added only while the captcha row is visible.
                if (imgValidation_rlyt != null && imgValidation_rlyt.getVisibility() == View.VISIBLE) {
                    mMap.put("validationChar", imagecode_edit_text.getText().toString());
                }
                // Fixed request fields; isRemember carries the checkbox state as a Boolean.
                mMap.put("segment", "1");
                mMap.put("wp7LoginType", "2");
                mMap.put("isRemember", isRemember);

                ArrayList<RegexpBean> lists = new ArrayList<RegexpBean>();
                RegexpBean reb1 = new RegexpBean("", ed_login_phone.getText()
                        .toString(), "login_phone_number");
                RegexpBean reb3 = new RegexpBean("图形验证码", imagecode_edit_text
                        .getText().toString(), "zxf_four_word_or_number");
                // A restored number skips the phone regex; a typed one is checked under the
                // login_phone_number rule.
                if (!ed_login_phone.getText().toString().contains("*")) {
                    lists.add(reb1);
                } else {
                    LogGloble.i("EleLoginView", "phone number don't need check");
                }
                if (imgValidation_rlyt != null && imgValidation_rlyt.getVisibility() == View.VISIBLE) {
                    lists.add(reb3);
                }
                // With the restored number and no captcha row, lists is empty and nothing is
                // checked here.
                boolean reg_pho_psw = regexpDateAndAlert(lists, mAct);
                if (reg_pho_psw) {
                    // Puts the password under key "password"; a false result stops the request.
                    passwordReady = setPassworldValues(mAct, ed_password, mMap, "password");
                    if (passwordReady) {
                        EleLoginControler.getInstance().getData(
                                51, mMap);

                    }

                }

            } else {
                LogGloble.i(TAG, "there are some editText is empity");
            }
        }
    };

    /**
     * Returns true only when the required fields are filled; otherwise it shows one prompt, for
     * the first problem in this order: whitespace-only captcha, empty phone, empty password, empty
     * captcha. Captcha checks apply only while its row is visible. Example: captcha "  " gives the
     * format prompt even if the phone is empty, while captcha "" with phone and password filled
     * gives the last prompt.
     */
    private boolean judgeNull() {
        if (imgValidation_rlyt != null
                && imgValidation_rlyt.getVisibility() == View.VISIBLE
                && !"".equals(imagecode_edit_text.getText()
                .toString())
                && "".equals(imagecode_edit_text.getText()
                .toString().trim())) {
            showDialog("图形验证码格式有误", mAct);

        } else if ("".equals(ed_login_phone.getText().toString()
                .trim())) {
            showDialog("请输入手机号码", mAct);

        } else if ("".equals(ed_password.getText()
                .toString().trim())) {
            showDialog("请输入手机银行密码", mAct);

        } else if ((imgValidation_rlyt != null && imgValidation_rlyt
                .getVisibility() == View.VISIBLE)
                && "".equals(imagecode_edit_text.getText()
                .toString())) {
            showDialog("请输入图形验证码", mAct);

        } else {
            return true;
        }
        return false;
    }

    /**
     * 是否显示验证码图片
     *
     * @param visible_flag 是否显示
     * @param getImgFlag   是否获取验证码
     */
    public void setImageLayout(boolean visible_flag, boolean getImgFlag) {
        // Showing the row with getImgFlag true also starts a fetch whose result comes back through
        // setImg; hiding it drops the captcha from judgeNull and from the request map.
        if (visible_flag) {
            imgValidation_rlyt.setVisibility(View.VISIBLE);
            if (getImgFlag) {
                EleLoginControler.getInstance().getRequestImg(BaseControler.IMG_URL, 1000);
            }
        } else {
            imgValidation_rlyt.setVisibility(View.GONE);
        }
    }

}
