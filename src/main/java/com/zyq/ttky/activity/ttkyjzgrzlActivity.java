/*
 * Shows and edits a user profile screen. On creation it fetches the profile on a worker thread and
 * posts the JSON to the handler as message 2, which fills the views and the shared date, region
 * and grade fields. The date dialog and two picker activities (request codes 1 and 2) overwrite
 * those same fields. fun_tj checks the required ones and posts them on another worker thread. The
 * reply comes back as message 1, which shows the server text and, on success, stores the nickname
 * in versionHelper.ttkyyhnc and closes the screen.
 */
package com.zyq.ttky.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.dqxz.xzdqiosActivity;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dgxziosActivity;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ttkyjzgrzlActivity extends dicengActivity {
    private EditText edtnc, edtxq;
    private TextView txtcsrq, txtdq, txtnj;
    private RadioGroup btnxb;
    /**
     * Empty string means "not chosen". strnian, stryue and strri hold the birth date's year,
     * 1-based month and day. The sf, cs and nj pairs hold ids and names from the pickers. Only the
     * ids and date parts are sent on submit.
     */
    private String strnian = "", stryue = "", strri = "", strsfid = "", strsfmc = "", strcsid = "", strcsmc = "",
            strnjid = "", strnjmc = "";
    /**
     * One dialog reference is shared by the load and the submit requests. Each request replaces
     * it, and the handler or the failure branch dismisses whichever is current.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during view setup or the first load logs the user out and restarts at
        // SplashActivity instead of leaving a half-built screen.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ttky_jzgrzl);
            edtnc = (EditText) findViewById(R.id.user_ttky_jzgrzl_nc);
            edtxq = (EditText) findViewById(R.id.user_ttky_jzgrzl_xq);
            txtcsrq = (TextView) findViewById(R.id.user_ttky_jzgrzl_csrq);
            txtdq = (TextView) findViewById(R.id.user_ttky_jzgrzl_dq);
            txtnj = (TextView) findViewById(R.id.user_ttky_jzgrzl_nj);
            btnxb = (RadioGroup) findViewById(R.id.user_ttky_jzgrzl_xb);
            // Runs after every view is bound, because message 2 writes into those views.
            loadalldata();
        } catch (Exception e) {
            httpHelper.logout();
            Intent it = new Intent(this, SplashActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(it);
            finish();
        }
    }

    public void back(View view) {
        finish();
    }

    public void fun_selcsrq(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.activity_alert_selectdate, null);
        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        builder.setView(dialogView);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        StringBuffer sb1 = new StringBuffer();
        sb1.append(String.format("%d%02d%02d", cal.get(Calendar.YEAR) - 10, cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH)));
        sb1.toString();
        // Opens on today's date if nothing is chosen, otherwise on the stored date. The month is
        // decremented because DatePicker months are 0-based, so stored "05" parses to 5 and
        // initialises the picker at index 4 (May).
        if (strnian.equals("")) {
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        } else {
            datePicker.init(Integer.parseInt(strnian), Integer.parseInt(stryue) - 1, Integer.parseInt(strri), null);
        }
        builder.setTitle("选取出生日期");
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePicker.clearFocus();
                StringBuffer sb = new StringBuffer();
                // Display form with a dash separator and zero padding, e.g. year 2015, month index
                // 2, day 7 gives "2015-03-07".
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));
                StringBuffer sb1 = new StringBuffer();
                sb1.append(String.format("%d%02d%02d", datePicker.getYear(), datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));
                sb1.toString();
                txtcsrq.setText(sb);
                strnian = String.valueOf(datePicker.getYear());
                stryue = String.valueOf(datePicker.getMonth() + 1);
                strri = String.valueOf(datePicker.getDayOfMonth());
                // Pads single digits so the stored values match the two-digit form, e.g. day 7
                // becomes "07" and month 3 becomes "03".
                if (strri.length() == 1) {
                    strri = "0" + strri;
                }
                if (stryue.length() == 1) {
                    stryue = "0" + stryue;
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取消", null);
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    public void fun_seldq(View view) {
        Intent intent = new Intent();
        intent.setClass(this, xzdqiosActivity.class);
        // Records the caller tag "grzl" in the static versionHelper.dqxzly before launching the
        // region picker with request code 1.
        versionHelper.dqxzly = "grzl";
        startActivityForResult(intent, 1);

    }

    public void fun_selnj(View view) {
        Intent intent = new Intent();
        intent.setClass(this, dgxziosActivity.class);
        // Same picker-launch pattern, with tag "xznj" and request code 2 for the grade list.
        versionHelper.dqxzly = "xznj";
        startActivityForResult(intent, 2);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("Main", "requestCode:" + requestCode + "resultCode:" + resultCode);
        // Only result code 2 counts as a selection. Any other result keeps the previous values.
        // When request 9 returns 2, the result is passed up to this screen's own caller and the
        // screen closes.
        if (requestCode == 1) {
            if (resultCode == 2) {
                Bundle bunde = data.getExtras();
                // Joins province and city names with no separator, unlike the two-space form used
                // when the profile is loaded.
                txtdq.setText(bunde.getString("sf") + bunde.getString("cs"));
                strsfid = bunde.getString("sfid");
                strcsid = bunde.getString("csid");
                strsfmc = bunde.getString("sf");
                strcsmc = bunde.getString("cs");

            }
        } else if (requestCode == 9) {
            if (resultCode == 2) {
                Intent intent = new Intent();
                setResult(2, intent);
                finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == 2) {
                Bundle bunde = data.getExtras();
                txtnj.setText(bunde.getString("mc"));
                strnjid = bunde.getString("id");
                strnjmc = bunde.getString("mc");
            }
        }


    }

    public void fun_sc(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ttkysctxActivity.class);
        startActivity(intent);
    }

    /**
     * Created by the field initializer on the main thread, so handleMessage runs there and may
     * touch views even though both requests run on worker threads.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Here msg.obj is the raw reply string from the save request and is parsed first.
                // A returnflag of 200 shows the server's err text, saves the nickname and
                // finishes. Any other flag shows err and leaves the form open for another try.
                case 1:// 提交修改
                    pd.dismiss();
                    JSONObject jsonobj;
                    try {
                        jsonobj = new JSONObject(msg.obj.toString());
                        if (jsonobj.getInt("returnflag") == 200) {
                            Toast.makeText(ttkyjzgrzlActivity.this, jsonobj.getString("err"), Toast.LENGTH_SHORT)
                                    .show();
                            versionHelper.ttkyyhnc = edtnc.getText().toString();
                            finish();
                        } else {
                            Toast.makeText(ttkyjzgrzlActivity.this, jsonobj.getString("err"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    pd.dismiss();
                    // Here msg.obj is already a JSONObject from getttkyOneData. A JSONException
                    // only prints a trace, leaving any views already set filled in.
                    JSONObject editobj = (JSONObject) msg.obj;
                    try {
                        if (editobj.getInt("returnflag") == 200) {
                            edtnc.setText(editobj.getJSONObject("data").getString("realname"));
                            edtxq.setText(editobj.getJSONObject("data").getString("monolog"));

                            // ageyear "0" means no birth date is stored. In that case the date
                            // fields stay empty, so fun_tj will demand that one be picked.
                            if (!editobj.getJSONObject("data").getString("ageyear").equals("0")) {
                                txtcsrq.setText(editobj.getJSONObject("data").getString("ageyear") + "-"
                                        + editobj.getJSONObject("data").getString("agemonth") + "-"
                                        + editobj.getJSONObject("data").getString("ageday"));
                                strnian = editobj.getJSONObject("data").getString("ageyear");
                                stryue = editobj.getJSONObject("data").getString("agemonth");
                                strri = editobj.getJSONObject("data").getString("ageday");
                            }

                            // Strips the "未设置" placeholder so an unset province or city shows as
                            // blank text.
                            txtdq.setText(editobj.getJSONObject("data").getString("proname").replace("未设置", "")
                                    + "  "
                                    + editobj.getJSONObject("data").getString("cityname").replace("未设置", ""));

                            // Only ids are restored from the server. The name fields keep their
                            // defaults because submit never sends them.
                            strsfid = editobj.getJSONObject("data").getString("provinceid");
                            strcsid = editobj.getJSONObject("data").getString("cityid");

                            txtnj.setText(editobj.getJSONObject("data").getString("gradetitle").replace("0", ""));
                            // Turns a lone "0" into empty while leaving values like "10" intact.
                            // An unset grade therefore fails the required check in fun_tj.
                            strnjid = editobj.getJSONObject("data").getString("grade").replaceAll("^0$", "");

                            // Maps sex "1" to the first button and anything else to the second.
                            // fun_tj maps back to "1" or "2".
                            if (editobj.getJSONObject("data").getString("sex").equals("1")) {
                                btnxb.check(R.id.user_ttky_jzgrzl_nan);
                            } else {
                                btnxb.check(R.id.user_ttky_jzgrzl_nv);
                            }
                        } else {
                            Toast.makeText(ttkyjzgrzlActivity.this, editobj.getString("err"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The progress dialog is cancellable and the network call runs on a new thread. The request
     * carries r1 from versionHelper.strUserId plus the r2 and s3 pair returned by fun_getR2.
     */
    private void loadalldata() {
        pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
        pd.setCancelable(true);
        new Thread(new Runnable() {
            public void run() {
                JSONObject jsonobj = new JSONObject();
                try {
                    jsonobj.put("r1", versionHelper.strUserId);
                    String[] para = httpHelper.fun_getR2();
                    jsonobj.put("r2", para[0]);
                    jsonobj.put("s3", para[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject data = httpHelper.getttkyOneData(jsonobj.toString(), "", "member/profile.php?action=profile");
                // A non-null, non-empty reply is handed to the main thread as message 2. Otherwise
                // the worker shows a toast, dismisses the dialog and closes the screen.
                if (data != null && !data.toString().equals("")) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = data;
                    Looper.prepare();
                    handler.sendMessage(msg);
                    Looper.myLooper().quit();
                    Looper.loop();
                } else {
                    // A Toast needs a Looper on the calling thread, so one is prepared here.
                    // Calling quit before loop makes loop return at once, letting the thread reach
                    // finish().
                    Looper.prepare();
                    Toast.makeText(ttkyjzgrzlActivity.this, "网络连接返回错误，请重试", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                    Looper.myLooper().quit();
                    Looper.loop();
                    finish();
                }
            }
        }).start();
    }

    /**
     * Nickname, birth date, province id and grade id are required. City and the text in edtxq may
     * be empty.
     */
    public void fun_tj(View view) {
        if (edtnc.getText().toString().equals("") || strnian.equals("") || strsfid.equals("")
                || strnjid.equals("")) {
            Toast.makeText(this, "请先完善资料，红色星号为必填", Toast.LENGTH_SHORT).show();
            return;
        }
        pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
        pd.setCancelable(true);
        new Thread(new Runnable() {
            public void run() {
                JSONObject jsonobj = new JSONObject();
                try {
                    // The save request identifies the user by versionHelper.ttkystrUserId, whereas
                    // the load uses strUserId. The view contents and stored fields are read on
                    // this worker thread.
                    jsonobj.put("r1", versionHelper.ttkystrUserId);
                    jsonobj.put("realname", edtnc.getText().toString());
                    if (btnxb.getCheckedRadioButtonId() == R.id.user_ttky_jzgrzl_nan) {
                        jsonobj.put("sex", "1");
                    } else {
                        jsonobj.put("sex", "2");
                    }
                    jsonobj.put("ageyear", strnian);
                    jsonobj.put("agemonth", stryue);
                    jsonobj.put("ageday", strri);
                    jsonobj.put("provinceid", strsfid);
                    jsonobj.put("cityid", strcsid);
                    jsonobj.put("grade", strnjid);
                    jsonobj.put("monolog", edtxq.getText().toString());

                    String[] paras = httpHelper.fun_getR2();
                    jsonobj.put("r2", paras[0]);
                    jsonobj.put("s3", paras[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The reply is a string. A non-empty one is posted as message 1 for parsing on the
                // main thread.
                String data = httpHelper.uploadwithpostttky("", jsonobj.toString(), "", "",
                        "member/profile.php?action=saveprofile");
                if (data != null && !data.toString().equals("")) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = data;
                    Looper.prepare();
                    handler.sendMessage(msg);
                    Looper.myLooper().quit();
                    Looper.loop();
                } else {
                    // The failure path shows a toast, dismisses the dialog and closes the screen.
                    // The form values are lost.
                    Looper.prepare();
                    Toast.makeText(ttkyjzgrzlActivity.this, "网络连接返回错误，请重试", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                    Looper.loop();
                    finish();
                }
            }
        }).start();

    }
}
