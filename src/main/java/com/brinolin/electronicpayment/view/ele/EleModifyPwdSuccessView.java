/*
 * Shows the password-change success screen; its finish button sends request 61 to
 * EleLoginControler with no data. The shared instance inflates its layout once and returns that
 * same view on later loadView calls.
 */
package com.brinolin.electronicpayment.view.ele;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ele.EleLoginControler;
import com.brinolin.electronicpayment.view.ShowView;

public class EleModifyPwdSuccessView extends ShowView implements View.OnClickListener {
    private View view;
    /** LayoutInflater */
    private LayoutInflater inflater;
    private static EleModifyPwdSuccessView eleModifyPwdSuccessView;
    private Button btn_complish;
    private static final String TAG = EleModifyPwdSuccessView.class
            .getSimpleName();

    private EleModifyPwdSuccessView() {
        super();
        inflater = LayoutInflater.from(Main.getInstance());
    }

    public static EleModifyPwdSuccessView getInstance() {
        if (eleModifyPwdSuccessView == null) {
            eleModifyPwdSuccessView = new EleModifyPwdSuccessView();
        }
        return eleModifyPwdSuccessView;
    }

    @Override
    public View loadView(Object data) {
        // Inflated only on the first call, so the button listener is attached once.
        if (view == null) {
            view = inflater.inflate(R.layout.phone_pro_pwdsuceess, null);
            btn_complish = (Button) view.findViewById(R.id.complish);
            btn_complish.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.complish:
                // Request 61 carries no parameters.
                EleLoginControler.getInstance().getData(61,
                        null);
                break;
        }
    }

}
