/*
 * Shows the password-change screen with old, new and confirmation SipBox fields and sends the
 * three values to EleLoginControler as request 60. loadView inflates a fresh layout on every call,
 * gives each box Main as its delegator plus the DataCenter random key, and clears all three boxes;
 * one shared instance from getInstance handles the clicks. Back logs out before leaving, and Next
 * fills the request map one box at a time, stopping at the first empty box or the first false
 * setPassworldValues result.
 */
package com.brinolin.electronicpayment.view.ele;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cfca.mobile.sip.SipBox;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.controler.ele.EleLoginControler;
import com.brinolin.electronicpayment.controler.ele.ElectronicControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.HashMap;
import java.util.Map;

public class EleModifyPwd extends ShowView implements View.OnClickListener {
    private View view;

    private LayoutInflater inflater;

    private static EleModifyPwd eleModifyPwd;
    private static final String TAG = "EleModifyPwd";
    /**
     * The new and confirmation boxes use the new-password rules and the old box the ordinary ones;
     * all three are set up through setSipBox.
     */
    private SipBox sb_new_pwd, sb_old_pwd, sb_sure_pwd;
    private Button btn_back, btn_next;

    private EleModifyPwd() {
        super();
        inflater = LayoutInflater.from(Main.getInstance());
    }

    public static EleModifyPwd getInstance() {
        if (eleModifyPwd == null) {
            eleModifyPwd = new EleModifyPwd();
        }
        return eleModifyPwd;
    }

    @Override
    public View loadView(Object data) {
        view = inflater.inflate(R.layout.phone_pro_modifypwd, null);
        sb_new_pwd = (SipBox) view.findViewById(R.id.new_pwd);
        sb_new_pwd.setCipherType(0);
        setSipBox(sb_new_pwd);
        setNewPassworddRules(sb_new_pwd);
        sb_old_pwd = (SipBox) view.findViewById(R.id.old_pwd);
        sb_old_pwd.setCipherType(0);
        setSipBox(sb_old_pwd);
        setPassworddRules(sb_old_pwd);
        sb_sure_pwd = (SipBox) view.findViewById(R.id.sure_pwd);
        sb_sure_pwd.setCipherType(0);
        setSipBox(sb_sure_pwd);
        setNewPassworddRules(sb_sure_pwd);
        btn_back = (Button) view.findViewById(R.id.top_back);
        btn_back.setOnClickListener(this);
        btn_next = (Button) view.findViewById(R.id.next);
        btn_next.setOnClickListener(this);
        // Each load starts with all three boxes empty.
        sb_new_pwd.clearText();
        sb_old_pwd.clearText();
        sb_sure_pwd.clearText();
        return view;
    }

    private void setSipBox(SipBox sipBox) {
        sipBox.setSipDelegator(Main.getInstance());
        // The random key is read when the box is bound, so a key that changes later in DataCenter
        // is picked up only on the next loadView.
        sipBox.setRandomKey_S(DataCenter.getInstance().getmRandomKey());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Back always logs out first, then closes Main when the flow flag equals
            // Electornic.COMMON_QUERY, or otherwise returns to view 100.
            case R.id.top_back:
                if (Electornic.COMMON_QUERY.equals(EleLoginControler.getInstance()
                        .getFalg())) {
                    BaseControler.logout();
                    Main.getInstance().finish();
                } else {
                    BaseControler.logout();
                    ElectronicControler.getInstance().loadView(100, null);
                }
                break;
            case R.id.next:
                Map<String, Object> map = new HashMap<String, Object>();
                // loginName is always sent as an empty string in this request.
                map.put("loginName", "");
                if ("".equals(sb_old_pwd.getText().toString())) {
                    showDialog("请输入原手机银行密码", Main.getInstance());
                    return;
                }
                // The boxes are checked and added in turn as oldPass, newPass and newPass2; the
                // first empty box shows its own prompt and returns, and a false setPassworldValues
                // result ends the click without sending.
                boolean setValues = setPassworldValues(Main.getInstance(),
                        sb_old_pwd, map, "oldPass");

                if (setValues) {
                    if ("".equals(sb_new_pwd.getText().toString())) {
                        showDialog("请输入新手机银行密码", Main.getInstance());
                        return;
                    }
                    boolean setNewPass = setPassworldValues(Main.getInstance(),
                            sb_new_pwd, map, "newPass");
                    if (setNewPass) {
                        if ("".equals(sb_sure_pwd.getText().toString())) {
                            showDialog("请再次输入新手机银行密码", Main.getInstance());
                            return;
                        }
                        boolean setSureNewPass = setPassworldValues(
                                Main.getInstance(), sb_sure_pwd, map, "newPass2");
                        if (setSureNewPass) {
                            EleLoginControler.getInstance().getData(
                                    60, map);
                        }
                    }
                }
                break;
        }
    }

}
