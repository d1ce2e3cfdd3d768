/*
 * Base activity for chat screens: it reports lifecycle events to the chat SDK and Umeng analytics
 * and turns incoming chat messages into a system notification. notifyNewMessage acts only while
 * the app is in the foreground. It looks up the sender's display name in the local xmw_lxrtximg
 * table and notifies at once if a row is found. Otherwise fun_getavatr fetches the profile on a
 * background thread and posts it to handler. The handler caches username, id, avatar URL and name
 * in that table, then notifies through ztlts. Every notification shares one id, so only the latest
 * message is shown.
 */
package com.zyq.ttky.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.umeng.analytics.MobclickAgent;
import com.zyq.ttky.R;
import com.zyq.ttky.mainActivity;
import com.zyq.ttky.tools.dbHelper;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.utils.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
    /**通知ID*/  
    private static final int notifiId = 11;
    /**
     * Set in onCreate and used by ztlts, so notifications can only be raised after onCreate has
     * run.
     */
    protected NotificationManager notificationManager;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // umeng
        EMChatManager.getInstance().activityResumed();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // umeng
        MobclickAgent.onPause(this);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage, including its view access, runs there rather than on the fetch thread. Only
     * what == 11 is handled.
     */
    private Handler handler = new Handler() {
        @Override  
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    try{
                        JSONObject jsonobj = (JSONObject) msg.obj;
                        // A returnflag other than 200 ends processing here: nothing is cached and
                        // no notification is shown for this message.
                        if(jsonobj.getInt("returnflag") == 200 ){
                            // Updates a name view only if the current layout has one.
                            if(findViewById(R.id.name) != null) ((TextView)findViewById(R.id.name)).setText(jsonobj.getJSONObject("data").getString("realname"));
                            String strSql = "";
                            if(jsonobj.getJSONObject("data").getString("username").equals("admin")){
                                // Every value is passed through escapeSql before being placed in
                                // quotes, and the avatar path is prefixed with
                                // versionHelper.strUrl before it is stored.
                                strSql = "insert into xmw_lxrtximg (username,userid,tximg,realname) values ('" + escapeSql(jsonobj.getJSONObject("data").getString("username")) + "','"+ escapeSql(jsonobj.getJSONObject("data").getString("userid")) +"','"+ escapeSql(versionHelper.strUrl + jsonobj.getJSONObject("data").getString("avatar"))+"','"+escapeSql(jsonobj.getJSONObject("data").getString("realname"))+"')";
                            }else{
                                strSql = "insert into xmw_lxrtximg (username,userid,tximg,realname) values ('" + escapeSql(jsonobj.getJSONObject("data").getString("username")) + "','"+ escapeSql(jsonobj.getJSONObject("data").getString("userid")) +"','"+ escapeSql(versionHelper.strUrl + jsonobj.getJSONObject("data").getString("avatar"))+"','"+escapeSql(jsonobj.getJSONObject("data").getString("realname"))+"')";
                            }
                            try{
                                // A failed insert only shows a toast; the notification below is
                                // still raised.
                                dbHelper.insertOrUpdate(BaseActivity.this,strSql,null);
                            }catch(Exception ex){
                                Toast.makeText(BaseActivity.this, "存储错误，请重试", Toast.LENGTH_SHORT).show();
                            }   
                            // The EMMessage was stored under "msg" by fun_getavatr, so it travels
                            // to this thread inside the JSON object.
                            ztlts((EMMessage)jsonobj.get("msg"),jsonobj.getJSONObject("data").getString("realname"));
                        }  
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    };

    /** Doubles single quotes so a value can sit inside a quoted SQL literal. */
    private static String escapeSql(String value){
        // Example: O'Neil becomes O''Neil, and null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    protected void notifyNewMessage(EMMessage message){
        //如果程序在前台运行
        if(EasyUtils.isAppRunningForeground(this)){
            String strSql = "select _id,username,userid,tximg,realname " 
                    +"from xmw_lxrtximg where username='"+escapeSql(message.getFrom())+"'";
            List<List<String>> rows = dbHelper.select(BaseActivity.this, strSql, null);
            // Column 4 is realname, following the order of the select list.
            if(rows.size()>0){
                ztlts(message,rows.get(0).get(4));
            }else{
                fun_getavatr(message.getFrom(),message);
            }
        }
    }

    private void fun_getavatr(final String name,final EMMessage message){
        // The profile request runs on a new thread so the network call stays off the caller's
        // thread.
        new Thread(new Runnable() {
        @Override  
        public void run() {  
            JSONObject jsonObj = new JSONObject();
            try{
                jsonObj.put("username",name);
                jsonObj.put("userid",versionHelper.strUserId);
            }catch(Exception e){
                e.printStackTrace();
            }
            JSONObject pzList = httpHelper.getttkyOneData(jsonObj.toString(), "no","userinfo.php");
            
            // A null reply posts nothing, so this message produces no notification.
            if(pzList == null || pzList.equals("")){
                
            }else{
                try {
                    pzList.put("msg", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // obtainMessage takes a message from the handler's pool; what 11 matches the only
                // case the handler handles.
                Message msg = handler.obtainMessage();  
                msg.what = 11;  
                msg.obj = pzList;
                handler.sendMessage(msg);  
            }   
        }
        }).start();
    }

    private void ztlts(EMMessage message,String name){
        // prepare intent which is triggered if the
        // notification is selected
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(getApplicationInfo().icon)
        .setWhen(System.currentTimeMillis())
        .setAutoCancel(true);
        String ticker = CommonUtils.getMessageDigest(message, this);
        String st = getResources().getString(R.string.expression);
        if (message.getType() == EMMessage.Type.TXT)
            ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
        mBuilder.setTicker(name+": "+ticker);
        // 消息设置（xxszActivity）：新消息声音、振动提醒，默认都开
        SharedPreferences sp = getSharedPreferences("ttkyuserInfo", MODE_PRIVATE);
        // Both settings default to true. Example: with xxsz_zd false, only DEFAULT_SOUND is set,
        // so the notification plays a sound without vibrating.
        mBuilder.setDefaults((sp.getBoolean("xxsz_sy", true) ? Notification.DEFAULT_SOUND : 0)
                | (sp.getBoolean("xxsz_zd", true) ? Notification.DEFAULT_VIBRATE : 0));
        

        Intent intent = new Intent(this, mainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // notifiId doubles as the request code. With FLAG_ONE_SHOT the pending intent can be sent
        // only once, and sending it opens mainActivity in a new task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId,intent, PendingIntent.FLAG_ONE_SHOT);
        
        mBuilder.setContentIntent(pendingIntent);
        // notifies the user
        Notification notification = mBuilder.getNotification();
        // Android 8+ shows a notification only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps the existing channel, so calling
            // this for every message is allowed.
            notificationManager.createNotificationChannel(new NotificationChannel("ttky", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            // Rebuilds the finished notification through a recovered builder so the channel id can
            // be attached.
            notification = Notification.Builder.recoverBuilder(this, notification).setChannelId("ttky").build();
        }
        // Every message uses the same notification id: the previous one is cancelled and this
        // one replaces it.
        notificationManager.cancel(notifiId);
        notificationManager.notify(notifiId, notification);
    }
    
    /**
     * Takes a View so it matches the signature a layout's onClick attribute requires.
     */
    public void back(View view) {
        finish();
    }
}
