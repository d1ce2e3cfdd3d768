/*
 * Runs the balance withdrawal screen: it shows the balance held in versionHelper.ttkyzhye,
 * requests an SMS code for versionHelper.ttkystrUserbh, and submits an amount together with that
 * code. fun_getsms starts a 60-second resend countdown and calls fun_getSendSms. fun_qd validates
 * the amount and posts it with the user id and the pair from httpHelper.fun_getR2. Both requests
 * run on worker threads and post their JSON reply to the main-thread handler (what 3 for SMS, what
 * 2 for withdrawal), which dismisses the shared dialog pd. A successful withdrawal subtracts txje
 * from the shared balance string and closes the screen.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ttkyzhtxActivity extends dicengActivity {
    private TextView txtzhye;
    private EditText edttxje,edtyzm;
    private Button btnyzm;
    private ProgressDialog pd;
    /**
     * Amount of the withdrawal in flight; it is set on the worker thread in fun_qd before the
     * request and read by handler case 2 to lower the stored balance.
     */
    private int txje = 0;
    /**
     * Built on the main thread during construction, so every case runs on the main looper; it
     * reads yzmsj, declared below, as an instance field.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject objresult;
            switch (msg.what) {
                // Countdown tick: from 60, sixty ticks show 59 down to 0, and the next tick
                // restores the text and stops rescheduling.
                case 1:
                    if (yzmsj <= 0) {
                        btnyzm.setText("重新获取");
                        handler.removeMessages(1);
                    } else {
                        yzmsj--;
                        btnyzm.setText("重新获取(" + yzmsj + ")");
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    }
                    break;
                case 2:
                    pd.dismiss();
                    try {
                        // The reply is re-parsed from its string form; any failure, including a
                        // missing returnflag, is swallowed, and the screen stays open.
                        objresult = new JSONObject(msg.obj.toString());
                        if (objresult.getInt("returnflag") == 200) {
                            // Balance is kept as a string: "120" with txje 50 becomes "70".
                            // parseInt throws if the balance is not an integer, and the catch
                            // below then skips the toast and finish.
                            versionHelper.ttkyzhye = String.valueOf(Integer.parseInt(versionHelper.ttkyzhye)-txje);
                            // The server's err text is shown on success too, as the confirmation
                            // message.
                            Toast.makeText(ttkyzhtxActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ttkyzhtxActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 3:
                    pd.dismiss();
                    JSONObject yzm = (JSONObject) msg.obj;
                    try {
                        if (yzm.getInt("returnflag")==200){
                            //倒计时已在fun_getsms中开始
                        }else{
                            Toast.makeText(ttkyzhtxActivity.this, yzm.getString("err"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Seconds left on the resend countdown; 0 allows a new code request.
     */
    private int yzmsj = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ttky_zhtx);
            txtzhye = (TextView)findViewById(R.id.user_ttky_zhtx_zhye);
            edttxje = (EditText) findViewById(R.id.user_ttky_zhtx_txje);
            edtyzm = (EditText)findViewById(R.id.user_ttky_zhtx_smscode);
            btnyzm = (Button)findViewById(R.id.user_ttky_zhtx_cxhq);
            txtzhye.setText(versionHelper.ttkyzhye);
        }catch (Exception ex){
            // Any failure while building the screen logs the user out, restarts at SplashActivity
            // and closes this activity.
            httpHelper.logout();
            //需要重新登陆
            Intent inte = new Intent(ttkyzhtxActivity.this, SplashActivity.class);
            inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(inte);
            finish();
        }
    }

    /**
     * 返回
     */
    public void back(View v) {
        finish();
    }
    public void fun_qd(View v){
        // The empty check trims, but parsing below uses the untrimmed text, so " 60" fails
        // parseInt and gets the format toast.
        if (edttxje.getText().toString().trim().equals("")){
            Toast.makeText(ttkyzhtxActivity.this,"提现金额不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else{
            try{
                // "30" is rejected as under 50, while "50" passes; negative numbers also fall
                // under 50. Non-numeric text, or a number too large for int, throws and reaches
                // the catch.
                if (Integer.parseInt(edttxje.getText().toString())<50){
                    Toast.makeText(ttkyzhtxActivity.this,"每次提现金额不能小于50元",Toast.LENGTH_SHORT).show();
                    return;
                }
            }catch (Exception ex){
                Toast.makeText(ttkyzhtxActivity.this,"请认真填写提现金额,提现金额为正整数，并且不能小于50",Toast.LENGTH_SHORT).show();
                return;
            }
        }

            pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
            pd.setCancelable(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonobj = new JSONObject();
                    try {
                        jsonobj.put("r1", versionHelper.ttkystrUserId);
                        // The first two entries of the fun_getR2 array are sent as r2 and s3.
                        String[] para = httpHelper.fun_getR2();
                        jsonobj.put("r2", para[0]);
                        jsonobj.put("s3", para[1]);
                        jsonobj.put("money", edttxje.getText().toString());
                        jsonobj.put("smscode", edtyzm.getText().toString());
                        // Set before the request is sent, so handler case 2 subtracts this amount.
                        txje = Integer.parseInt(edttxje.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Blocking call on the worker thread; a null or empty reply counts as a
                    // network error.
                    JSONObject resultJson = httpHelper.getttkyOneData(jsonobj.toString(), "", "member/caiwu.php");
                    if (resultJson != null && !resultJson.toString().equals("")) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = resultJson;
                        // prepare gives the worker thread a looper, and quit before loop lets loop
                        // return at once so the thread can finish.
                        Looper.prepare();//必须加在这两行中间
                        handler.sendMessage(msg);
                        Looper.myLooper().quit();
                        Looper.loop();
                    } else {
                        Looper.prepare();//必须加在这两行中间
                        Toast.makeText(ttkyzhtxActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        Looper.myLooper().quit();
                        Looper.loop();//加在这两行中间
                        // After the error toast and dismissal, the screen is also closed, unlike
                        // the SMS error branch.
                        finish();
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
        // There is no phone check here because the number comes from versionHelper.ttkystrUserbh;
        // taps during the countdown are ignored.
        if (yzmsj > 0) {
            return;
        }else{
            yzmsj = 60;
            fun_getSendSms();
            // The countdown starts even if the code request later fails.
            Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 1000);
        }
    }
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
                    jsonObj.put("mobile", versionHelper.ttkystrUserbh);
                    // job is "with" here, versus "reg" on the registration screen, against the
                    // same SendSms endpoint.
                    jsonObj.put("job", "with");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject yzm = httpHelper.getttkyOneData(jsonObj.toString(), "", "passport.php?mod=SendSms");
                if (yzm != null && !yzm.toString().equals("")) {
                    Message msg = handler.obtainMessage();
                    // what 3 is this activity's SMS reply code, because 2 is taken by the
                    // withdrawal reply.
                    msg.what = 3;
                    msg.obj = yzm;
                    Looper.prepare();//必须加在这两行中间
                    handler.sendMessage(msg);
                    Looper.myLooper().quit();
                    Looper.loop();
                } else {
                    // On a null or empty reply, pd is dismissed here, and a toast is shown on this
                    // thread's own looper, which quits straight away.
                    pd.dismiss();
                    Looper.prepare();//必须加在这两行中间
                    Toast.makeText(ttkyzhtxActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                    Looper.myLooper().quit();
                    Looper.loop();//加在这两行中间
                }
            }
        }).start();


    }
}
