/*
 * Runs the account registration screen, where the user enters a phone number, an SMS code, an
 * optional nickname and a password twice. fun_getsms starts a 60-second resend countdown, and
 * fun_getSendSms asks the server for a code on a worker thread. fun_tj validates the form, and
 * fun_getreg posts the registration on another worker thread. Both threads hand their JSON reply
 * to the shared handler on the main thread: what 2 for the SMS reply, what 3 for registration. The
 * handler dismisses the shared dialog pd and either shows the server's err text or, on returnflag
 * 200, stores the phone number and opens the login screen.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册帐号
 */
public class ttkyzcActivity extends dicengActivity {
	private Button btn_tj,btn_getsms;
	private EditText edtsjh,edtyzm,edtnc, edtmm,edtqrmm;
    /**
     * Account type, sent to the server as usertype; "2" hides the nickname row, and only "1" makes
     * the nickname mandatory in fun_tj.
     */
    private String isls = "0";
    private TextView txtyhxy;
    private RelativeLayout linnc;
    private String strYzm = "";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Progress dialog shared by fun_getreg and fun_getSendSms; the one started last is the one
     * that handler cases 2 and 3 and the network-error branches dismiss.
     */
    private ProgressDialog pd;
    /**
     * 返回
     */
    public void back(View v) {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ttky_zc);
            btn_tj = (Button) findViewById(R.id.user_ttky_zc_btnsczh);
            btn_getsms = (Button) findViewById(R.id.user_ttky_btnhqyzm);
            edtsjh = (EditText) findViewById(R.id.user_ttky_sjhm);
            edtyzm = (EditText) findViewById(R.id.user_ttky_yzm);
            edtnc = (EditText) findViewById(R.id.user_ttky_nc);
            edtmm = (EditText) findViewById(R.id.user_ttky_mima);
            edtqrmm = (EditText) findViewById(R.id.user_ttky_qrmm);
            linnc = (RelativeLayout) findViewById(R.id.user_ttky_zc_nclin);
            txtyhxy = (TextView) findViewById(R.id.user_ttky_zc_xmwsyxy);
            try{
                // getStringExtra returns null when the extra is absent, so isls can be null here;
                // the equals call below then throws, and the outer catch treats that like any
                // other start-up failure.
                isls = getIntent().getStringExtra("isls");
            }catch (Exception ex){
                isls = "0";
            }

            if (isls.equals("2")){
                linnc.setVisibility(View.GONE);
            }else{
                linnc.setVisibility(View.VISIBLE);
            }


        }catch (Exception ex){
            // Any failure while building the screen logs the user out, restarts at SplashActivity
            // and closes this activity.
            httpHelper.logout();
            //需要重新登陆
            Intent inte = new Intent(ttkyzcActivity.this, SplashActivity.class);
            inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(inte);
            finish();
        }
    }
    /**
     * Seconds left on the SMS resend countdown; 0 means a new code may be requested. It is set to
     * 60 in fun_getsms and decremented once per second by handler message 1.
     */
    private int yzmsj = 0;

    /**
     * 提交注册
     *
     * @param v
     */
    public void fun_tj(View v) {
        // Checks run in order and stop at the first failure with a toast, so only one problem is
        // reported per tap; nothing is trimmed, so a field of spaces passes.
        if (edtsjh.getText().toString().equals("")) {
            Toast.makeText(ttkyzcActivity.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (edtyzm.getText().toString().equals("")) {
            Toast.makeText(ttkyzcActivity.this, "请填写验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Nickname is required only for isls "1"; for any other value an empty nickname is still
        // sent as username.
        if (isls.equals("1") && edtnc.getText().toString().equals("")) {
            Toast.makeText(ttkyzcActivity.this, "请填写昵称", Toast.LENGTH_SHORT).show();
            return;
        }

        if (edtmm.getText().toString().equals("")) {
            Toast.makeText(ttkyzcActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (edtqrmm.getText().toString().equals("")) {
            Toast.makeText(ttkyzcActivity.this, "请填写确认密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Compared as raw strings, so "abc" and "abc " count as different and are rejected.
        if (!edtmm.getText().toString().equals(edtqrmm.getText().toString())) {
            Toast.makeText(ttkyzcActivity.this, "两次密码不一致，请重新修改", Toast.LENGTH_SHORT).show();
            return;
        }

        //注册成功就转登陆页面
        fun_getreg();
    }
    public void fun_syxy(View v){
        Intent inte = new Intent(ttkyzcActivity.this, ttkywebviewActivity.class);
        inte.putExtra("url", "http://www.app.example/html/xieyi.html");
        inte.putExtra("title", "天天口语使用协议");
        startActivity(inte);
    }
    /**
     * 请求接口，注册用户
     */
    private void fun_getreg(){
        // The dialog is cancelable, so the user can dismiss it while the request keeps running;
        // the reply is still delivered to handler.
        pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
        pd.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("mobile", edtsjh.getText().toString());
                    jsonObj.put("smscode", edtyzm.getText().toString());
                    // Only the password goes through httpHelper.MD5; the confirm field is never
                    // sent.
                    jsonObj.put("password", httpHelper.MD5(edtmm.getText().toString()));
                    jsonObj.put("username", edtnc.getText().toString());
                    jsonObj.put("usertype", isls);
                    jsonObj.put("token", "android");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Blocking call on this worker thread; a null or empty reply is treated as a
                // network error.
                JSONObject resultJson = httpHelper.getttkyOneData(jsonObj.toString(), "", "passport.php?mod=regpost");
                if (resultJson != null && !resultJson.toString().equals("")) {
                    //注册聊天账号
                    try {
                        // On returnflag 200, a chat account named after the phone number is
                        // created with a fixed password before the reply is passed on; a failure
                        // here is only printed and does not stop the hand-off to handler.
                        if (resultJson.getInt("returnflag")==200){
                            EMChatManager.getInstance().createAccountOnServer(edtsjh.getText().toString(), "1234567890");
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    // what 3 routes the reply to the registration branch of handler, which runs on
                    // the main thread.
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = resultJson;
                    // Looper.prepare gives this worker thread a looper; calling quit before loop
                    // makes loop return at once, so the thread ends instead of blocking.
                    Looper.prepare();//必须加在这两行中间
                    handler.sendMessage(msg);
                    Looper.myLooper().quit();
                    Looper.loop();
                } else {
                    // pd is dismissed from the worker thread here, and the toast is created on
                    // this thread's prepared looper.
                    pd.dismiss();
                    Looper.prepare();//必须加在这两行中间
                    Toast.makeText(ttkyzcActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                    Looper.myLooper().quit();
                    Looper.loop();//加在这两行中间
                }
            }
        }).start();
    }

    /**
     * 获取验证码
     *
     * @param v
     */
    public void fun_getsms(View v) {
        if (edtsjh.getText().toString().equals("")) {
            Toast.makeText(ttkyzcActivity.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Requires exactly 11 characters; 10 or 12 are rejected, while any 11 characters pass
        // because the content is not checked.
        if (edtsjh.getText().toString().length() != 11) {
            Toast.makeText(ttkyzcActivity.this, "请正确填写手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        // While the countdown runs, extra taps are ignored, so a new code can be requested only
        // after yzmsj has returned to 0.
        if (yzmsj > 0) {
            return;
        }else{
            yzmsj = 60;
            fun_getSendSms();
            // The countdown starts before the server answers, so it also runs when the request
            // fails.
            Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 1000);
        }
    }
    /**
     * Created on the main thread during construction, so every case runs on the main looper and
     * may touch views; the worker threads only post to it.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Countdown tick: starting from yzmsj 60, the first tick shows 59 and the sixtieth
                // shows 0 and reschedules. The sixty-first finds 0, restores the button text and
                // stops; fun_getsms accepts a new tap once yzmsj is 0.
                case 1:
                    if (yzmsj <= 0) {
                        btn_getsms.setText("重新获取");
                        handler.removeMessages(1);
                    } else {
                        yzmsj--;
                        btn_getsms.setText("重新获取(" + yzmsj + ")");
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    }
                    break;
                // SMS reply: success needs no action because the countdown is already running;
                // otherwise the server's err text is shown.
                case 2:
                    pd.dismiss();
                    JSONObject yzm = (JSONObject) msg.obj;
                    try {
                        if (yzm.getInt("returnflag")==200){
                            //倒计时已在fun_getsms中开始
                        }else{
                            Toast.makeText(ttkyzcActivity.this, yzm.getString("err"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 3:
                    pd.dismiss();
                    JSONObject objresult = (JSONObject) msg.obj;

                    try{
                        // Only the phone number is saved; userpass is stored blank, so the login
                        // screen gets no password from here.
                        if (objresult.getInt("returnflag")==200){//注册成功
                            //注册信息放入SharedPreferences
                            sp = getSharedPreferences("ttkyuserInfo", MODE_PRIVATE);
                            editor = sp.edit();
                            editor.putString("username",edtsjh.getText().toString());
                            editor.putString("userpass","");
                            editor.commit();

                            //转入登陆页面
                            Intent inte = new Intent(ttkyzcActivity.this,ttkyloginActivity.class);
                            // CLEAR_TASK asks the system to clear the existing task before the
                            // login screen starts, and this activity is also finished.
                            inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(inte);
                            finish();
                        }else{
                            // A missing returnflag or err key throws and is only printed, leaving
                            // the user on the form.
                            Toast.makeText(ttkyzcActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 调用接口发请求，发送验证码
     */
    private void fun_getSendSms(){
        pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
        pd.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("mobile", edtsjh.getText().toString());
                    // job is "reg" here, whereas ttkyzhtxActivity sends "with" to the same SendSms
                    // endpoint.
                    jsonObj.put("job", "reg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject yzm = httpHelper.getttkyOneData(jsonObj.toString(), "", "passport.php?mod=SendSms");
                if (yzm != null && !yzm.toString().equals("")) {
                    Message msg = handler.obtainMessage();
                    // what 2 is this activity's SMS reply code; ttkyzhtxActivity uses 3 for the
                    // same reply.
                    msg.what = 2;
                    msg.obj = yzm;
                    Looper.prepare();//必须加在这两行中间
                    handler.sendMessage(msg);
                    Looper.myLooper().quit();
                    Looper.loop();
                } else {
                    pd.dismiss();
                    Looper.prepare();//必须加在这两行中间
                    Toast.makeText(ttkyzcActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                    Looper.myLooper().quit();
                    Looper.loop();//加在这两行中间
                }
            }
        }).start();


    }
}
