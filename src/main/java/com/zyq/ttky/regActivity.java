/*
 * Collects registration details and keeps them only on the device. When the two password fields
 * match, the phone number, password, chosen sex label and nickname go into the "userInfo"
 * preferences file and the screen closes. Cancel clears the text fields. Choosing a radio button
 * updates strXb and shows its label in the prompt view.
 */
package com.zyq.ttky;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class regActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener  {

	private EditText txt_phone;
	private Button btn_ok;
	private Button btn_cancel;
	private RadioGroup rad_nan;
	private EditText txt_Mm;
	private EditText txt_Qrmm;
	private EditText txt_nc;
	/**
	 * Points at the "userInfo" file, which is a different file from the "ttkyuserInfo" file that
	 * LoginActivity reads.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String strXb;
	private TextView txt_zctsxx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.desktop, menu);
		return true;
	}

	private void initView() {
		// 获取SharedPreferences实例
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// 获取SharedPreferences.Editor实例
		editor = sp.edit();
		txt_phone = (EditText) findViewById(R.id.txtsjh);
		txt_Mm = (EditText) findViewById(R.id.txtMm);
		txt_Qrmm = (EditText) findViewById(R.id.txtQrmm);
		txt_nc = (EditText) findViewById(R.id.txtNc);
		btn_ok = (Button) findViewById(R.id.btnZc);
		btn_cancel = (Button) findViewById(R.id.btnQxzc);
		rad_nan = (RadioGroup) findViewById(R.id.radioGroup1);
		txt_zctsxx = (TextView) findViewById(R.id.txtZctsxx);
		
		rad_nan.setOnCheckedChangeListener(this); 
		
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 注册
		case R.id.btnZc:
			// An exact comparison with no trimming. On a mismatch the prompt text is cleared and
			// the screen stays open.
			if (!txt_Mm.getText().toString()
					.equals(txt_Qrmm.getText().toString())) {
				txt_zctsxx.setText("");
			} else {
				editor.putString("username",
						txt_phone.getText().toString());
				editor.putString("userpass",
						txt_Mm.getText().toString());
				// strXb stays null until a radio button is chosen. Passing null to putString is
				// treated as removing the "sex" key.
				editor.putString("sex", strXb);
				editor.putString("nickname",
						txt_nc.getText().toString());
				editor.commit();
				finish();
			}
			break;

		case R.id.btnQxzc:
			txt_phone.setText("");
			txt_Mm.setText("");
			txt_Qrmm.setText("");
			txt_nc.setText("");
			break;
		
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button's label, trimmed, becomes the stored sex value and is echoed into the
        // prompt view.
        RadioButton rb = (RadioButton) findViewById(group.getCheckedRadioButtonId());
        strXb = rb.getText().toString().trim();
        txt_zctsxx.setText(strXb);
	}
}
