/*
 * Collects feedback text and an email address, and validates them when the title bar's right icon
 * is pressed. The checks run in order: empty content, then empty email, then email format through
 * Utils.isValidEmail. The first failure shows a toast and keeps the screen open. Only when all
 * checks pass does it thank the user and finish.
 */
package com.melbevan;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevan.exception.BaseException;
import com.melbevan.utilities.Utils;

public class GXAdviceActivity extends GXBaseActivity implements View.OnClickListener{
	private TextView mConfirmBtn;
	private EditText mEditText;
	private EditText mEmailET;
	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		setRightTitleIcon(R.drawable.ic_settings_feedbak_send);
		setCustomTitle("意见反馈");
		setCustomContentView(R.layout.ui_fankui);
        mEditText = (EditText) findViewById(R.id.fankui_content);
		mConfirmBtn = (TextView) findViewById(R.id.fankui_btn);
		mEmailET = (EditText) findViewById(R.id.fankui_email);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
	}
	@Override
	protected void onLeftTitleClick() {
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	protected void onRightTitleClick() {
		// Text is compared as entered without trimming, so whitespace-only content counts as
		// non-empty and passes this check.
		if("".equalsIgnoreCase(mEditText.getText().toString())){
			Toast.makeText(this, "请输入您要反馈的内容", Toast.LENGTH_SHORT).show();
		}else if("".equalsIgnoreCase(mEmailET.getText().toString())){
			Toast.makeText(this, "请输入您的邮箱", Toast.LENGTH_SHORT).show();
		}else if(!"".equalsIgnoreCase(mEmailET.getText().toString())&&!Utils.isValidEmail(mEmailET.getText().toString())){
			Toast.makeText(this, "请输入合法的邮箱", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "谢谢您的建议", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
