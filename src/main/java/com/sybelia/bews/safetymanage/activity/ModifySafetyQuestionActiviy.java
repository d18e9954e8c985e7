/*
 * Lets the user choose a safety question from a list fetched from the server and submit an answer
 * for it, together with the token passed in by the launching intent. Tapping the question row
 * loads the list with request code 14 when nothing is cached, and otherwise reuses the cached
 * lists. Choosing a row in the single-choice dialog sets both the label and questionID. Continue
 * checks both values and then posts them with request code 11. On success the screen sets result
 * 10 and finishes.
 */
package com.sybelia.bews.safetymanage.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseActivity;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifySafetyQuestionActiviy extends BaseActivity implements View.OnClickListener {

	private Button btnContinue;

	private EditText etAnswer;

	private TextView tvSafetyQuestion;
	
	private LinearLayout lytSafetyQuestion;

	private String token,questionID;
	
	private String answerStr;

	/**
	 * These two lists run in parallel: the id at index i in questionId belongs to the topic text
	 * at index i in questionAnswer, and both are filled only from the request 14 response.
	 */
	private List<String> questionId = new ArrayList<String>();
	private List<String> questionAnswer = new ArrayList<String>();
	
	/**
	 * Holds the most recently built dialog so that ChoiceOnClickListener can dismiss it after a
	 * pick.
	 */
	private Dialog dialog = null;
	
	/**
	 * Row index passed to setSingleChoiceItems as the pre-checked item; nothing here changes it
	 * from 0.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bew_modify_question_main);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		btnContinue = (Button) findViewById(R.id.btnContinue);
		etAnswer = (EditText) findViewById(R.id.etAnswer);
		tvSafetyQuestion = (TextView) findViewById(R.id.tvSafetyQuestion);
		lytSafetyQuestion = (LinearLayout) findViewById(R.id.lytSafetyQuestion);
	}

	@Override
	public void initListener() {
		btnContinue.setOnClickListener(this);
		lytSafetyQuestion.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// getStringExtra returns null when the extra is absent; the value is sent unchanged with
		// the modify request.
		token = this.getIntent().getStringExtra("token");
		setBackBtnVisible();
		setTopTitle("忘记密码");
	}

	/**
	 * 修改安全问题
	 */
	private void requestModifyQuestion() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("topicId", questionID);
		map.put("answer", answerStr);
		map.put("token", token);
		DialogManager.getInstance().showProgressDialog(this);
		// Request code 11 is what doSucess switches on to recognise this response.
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/ModifySafetyQuestionResult.do", map, 11, this);
	}
	
	@Override
	public boolean doSucess(Object result, int method) {
		// Both request methods show a progress dialog, so it is dismissed before branching on the
		// request code.
		DialogManager.getInstance().dissMissProgressDialog();
		switch (method) {
		case 11:
			// Result code 10 tells the caller that the change succeeded.
			setResult(10);
			finish();
			break;	
		case 14:
			// Expects a map whose "list" entry holds maps with "id" and "topic"; if either key is
			// missing, toString throws a NullPointerException.
			Map<String, List<Map<String, String>>> resultMap = (Map<String, List<Map<String, String>>>) result;
			List<Map<String, String>> mapLists = resultMap.get("list");
			for (Map<String, String> maps : mapLists) {
				questionId.add(maps.get("id").toString());
				questionAnswer.add(maps.get("topic").toString());
			}
			final ArrayAdapter <String> test= new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,questionAnswer);
			// Opens the picker straight after loading, so the first tap on the row both fetches
			// the list and shows it.
			onCreateDialog(test).show();
			break;
		default:
			break;
		}
		return super.doSucess(result, method);
	}

	@Override
	public boolean doFailure(Throwable t, int errorNo, String strMsg, int method) {
		return super.doFailure(t, errorNo, strMsg, method);
	}
	
	@Override
	public boolean httpCallBackPreFilter(Object result, int method) {
		return super.httpCallBackPreFilter(result, method);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnContinue:
			// questionID is only set by ChoiceOnClickListener, so a question must be chosen before
			// the answer is checked.
			if (StringUtil.isNull(questionID)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, "请选择安全问题", null);
				return;
			}
			// The answer is trimmed first, so an answer made only of spaces counts as empty and is
			// rejected.
			answerStr = etAnswer.getText().toString().trim();
			if (StringUtil.isNull(answerStr)) {
				DialogManager.getInstance().showMessageDialogWithSingleButton(this, "安全问题答案不允许为空", null);
				return;
			}
			requestModifyQuestion();
			break;
			
		case R.id.lytSafetyQuestion:
			// Goes to the network only while the topic list is empty; later taps rebuild the
			// dialog from the cached list.
			if (questionAnswer == null || questionAnswer.isEmpty()) {
				getSafetyQuestion();
			} else {
				final ArrayAdapter <String> test = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,questionAnswer);
				onCreateDialog(test).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取所有安全问题
	 */
	private void getSafetyQuestion() {
		Map<String, String> maps = new HashMap<String, String>();
		DialogManager.getInstance().showProgressDialog(this);
		// Sends no parameters; request code 14 routes the reply to the list-building branch of
		// doSucess.
		HttpManager.requestBews("https://192.168.1.2:8404/bews-bps/QueryAllQuestions.do", maps, 14, this);
	}
	/**
	 * 创建dialog
	 */
	protected Dialog onCreateDialog(ArrayAdapter<String> adapter) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("安全问题");
    	ChoiceOnClickListener choiceListener=new ChoiceOnClickListener();
    	// Adapter rows follow questionAnswer order, so the clicked index maps into both lists; for
    	// example, tapping the third row gives which=2, which sets the label to
    	// questionAnswer.get(2) and the id to questionId.get(2).
    	builder.setSingleChoiceItems(adapter,  position, choiceListener);
    	dialog = builder.create();
    	return dialog;
    }
	/**
	 * 弹出对话框事件
	 */
    private class ChoiceOnClickListener implements DialogInterface.OnClickListener{
    	private int which=0;
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			this.which=which;
			tvSafetyQuestion.setText(questionAnswer.get(which));
			questionID = questionId.get(which);
			// Dismisses only a dialog that exists and is still showing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		public int getWhich(){
			return which;
		}	
    }
}
