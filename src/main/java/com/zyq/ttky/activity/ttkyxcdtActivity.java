/*
 * Shows a list of posts fetched from the server page by page, filtered by a sort choice and a
 * grade choice picked in a two-tab filter bar. loadData sends each request from a worker thread
 * and passes the rows to handler on the main thread, which replaces the list for a refresh (what
 * 0) or appends to it for load-more (what 1). The filter choices strpx and strnj and the page
 * counter pagenum are shared between the filter callbacks and that worker. Row callbacks from the
 * adapter open a detail screen, toggle a like through the server, or stream the row's audio with
 * one shared MediaPlayer while handler1 cycles the row's play icon. The player is released and the
 * icon messages removed before a reload and before leaving the screen.
 */
package com.zyq.ttky.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zyq.folterbar.ExpandTabView;
import com.zyq.folterbar.kemuFilterView;
import com.zyq.folterbar.xingbieFilterView;
import com.zyq.ttky.R;
import com.zyq.ttky.adapter.ttkyxcdtitemAdapter;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.widget.AutoListView;
import com.zyq.ttky.widget.OnDeleteListioner;
import com.zyq.ttky.widget.XListView;
import com.zyq.ttky.yd.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ttkyxcdtActivity extends dicengActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener, OnDeleteListioner, XListView.IXListViewListener, View.OnClickListener
{
    private LinearLayout lintop;
    private ExpandTabView expandTabView;
    private kemuFilterView viewone;
    private xingbieFilterView viewtwo;
    /**
     * Index 0 holds the sort view and index 1 the grade view, matching the tab titles added in
     * onCreate; getPositon turns a view back into this index to know which filter changed.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    private XListView xlistview;
    private ttkyxcdtitemAdapter adapter;
    /**
     * Rows shown by the adapter. handler on the main thread changes them for refresh, load-more
     * and likes, and calls notifyDataSetChanged after each change.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    int iii = 0;
    /**
     * Index into arrpx as text, sent as "paixu"; it stays empty until a sort option is picked, and
     * choosing the third label sets it to "2".
     */
    private String strpx = "";
    /**
     * Index into arrnj as text, sent as "grade"; empty until a grade option is picked.
     */
    private String strnj = "";
    /**
     * The position of each label is what reaches the server, so reordering these arrays changes
     * the meaning of requests.
     */
    private String[] arrpx = {"默认", "时间", "热度" };
    private String[] arrnj = {"全部", "学前-2年级", "3-6年级", "初中"};
    private String strxzzt = "";
    private ProgressDialog pd;//加载数据时等待的dialog
    private int pagenum = 1;//当前页数
    /**
     * Created in a field initializer while the activity is built, so it is bound to the main
     * thread's Looper and may touch views; what 0 replaces the rows, 1 appends a page and 12
     * toggles a like.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg)
        {
            try
            {
                List<Map<String, Object>> result = null;
                switch (msg.what)
                {
                    case 0://刷新处理
                        try
                        {
                            // A null or empty payload becomes an empty list, and so does a failed
                            // cast, so a refresh that brings nothing clears the list instead of
                            // leaving stale rows.
                            if (msg.obj != null && !msg.obj.toString().equals(""))
                            {
                                result = (List<Map<String, Object>>) msg.obj;
                            }
                            else
                            {
                                result = new ArrayList<Map<String, Object>>();

                            }
                        }
                        catch (Exception ee)
                        {
                            result = new ArrayList<Map<String, Object>>();
                        }
                        // Ends the pull-down header before the rows are swapped so the list stops
                        // showing the refreshing state.
                        xlistview.stopRefresh();
                        list.clear();
                        list.addAll(result);
                        adapter.notifyDataSetChanged();
                        pd.dismiss();
                        break;
                    case 12://点赞处理
                        // msg.obj is the row index sent by onPlay. A liked row (dianzan "1") with
                        // zan "5" becomes dianzan "0" and zan "4"; otherwise it becomes "1" and
                        // the count rises by one. The count is stored back as a String.
                        int index = Integer.parseInt(msg.obj.toString());
                        if (list.get(index).get("dianzan").toString().equals("1"))
                        {
                            list.get(index).put("dianzan", "0");
                            list.get(index).put("zan", String.valueOf(Integer.parseInt(list.get(index).get("zan").toString()) - 1));
                        }
                        else
                        {
                            list.get(index).put("dianzan", "1");
                            list.get(index).put("zan", String.valueOf(Integer.parseInt(list.get(index).get("zan").toString()) + 1));
                        }
                        adapter.notifyDataSetChanged();
                        pd.dismiss();
                        break;
                    case 1://加载更多
                        try
                        {
                            if (msg.obj != null && !msg.obj.toString().equals(""))
                            {
                                result = (List<Map<String, Object>>) msg.obj;
                            }
                            else
                            {
                                result = new ArrayList<Map<String, Object>>();

                            }
                        }
                        catch (Exception ee)
                        {
                            result = new ArrayList<Map<String, Object>>();
                        }
                        xlistview.stopLoadMore();
                        // Load-more keeps the existing rows and adds the new page after them.
                        list.addAll(result);
                        adapter.notifyDataSetChanged();
                        pd.dismiss();
                        break;
                }
                // Dismissing again here also closes the dialog for a what value that has no case.
                pd.dismiss();//关闭提示框
            }
            catch (Exception e)
            {
                // A bad row index or a non-numeric zan lands here; the error is only logged and
                // the dialog closed.
                try
                {
                    pd.dismiss();
                    e.printStackTrace();
                }
                catch (Exception e1)
                {
                    pd.dismiss();
                    e1.printStackTrace();
                }

            }

        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ttky_xcdt);
            lintop = (LinearLayout) findViewById(R.id.user_ttky_xcdt_layout_top);
            expandTabView = (ExpandTabView) findViewById(R.id.user_ttky_xcdt_filterbar);

            // The sort view gets the arrpx labels and the grade view the arrnj labels; onRefresh
            // maps the picked label back to its index in the same array.
            viewone = new kemuFilterView(this, arrpx);
            viewtwo = new xingbieFilterView(this, arrnj);

            mViewArray.add(viewone);
            mViewArray.add(viewtwo);

            ArrayList<String> mTextArray = new ArrayList<String>();
            mTextArray.add("排序");
            mTextArray.add("年级");
            try
            {
                // A failure while filling the tab bar is only logged, so the rest of setup still
                // runs.
                expandTabView.setValue(mTextArray, mViewArray);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            expandTabView.setTitle("排序", 0);
            expandTabView.setTitle("年级", 1);

            // Tapping the top bar calls onClick, which nudges the list by one pixel.
            lintop.setOnClickListener(this);
            xlistview = (XListView) findViewById(R.id.user_ttky_xcdt_list);
            // Pull-down calls onRefresh() and loads page 1; pull-up calls onLoadMore() and loads
            // the next page.
            xlistview.setPullLoadEnable(true);
            xlistview.setPullRefreshEnable(true);
            xlistview.setXListViewListener(this);
            Drawable nan = getResources().getDrawable(R.drawable.ic_man);
            Drawable nv = getResources().getDrawable(R.drawable.ic_woman);
            Drawable zan = getResources().getDrawable(R.drawable.ic_man);
            Drawable wzan = getResources().getDrawable(R.drawable.ic_woman);
            adapter = new ttkyxcdtitemAdapter(this, list, zan, wzan, nan, nv);
            xlistview.setAdapter(adapter);
            // The adapter reports row actions through the OnDeleteListioner methods below: onSend
            // opens a post, onPlay likes it and onLook plays its audio.
            adapter.setOnDeleteListioner(this);
            // Each filter choice goes through onRefresh(View, String), which records the choice
            // and reloads from page 1.
            viewone.setOnSelectListener(new kemuFilterView.OnSelectListener() {
                public void getValue(String distance, String showText)
                {
                    onRefresh(viewone, showText);
                }
            });
            viewtwo.setOnSelectListener(new xingbieFilterView.OnSelectListener()
            {
                public void getValue(String distance, String showText)
                {
                    onRefresh(viewtwo, showText);
                }
            });
            // First load of page 1 with both filters still empty.
            loadData(0);
        }
        catch (Exception e)
        {
            // Any exception during setup logs the user out and restarts at SplashActivity, closing
            // this screen.
            httpHelper.logout();
            Intent inte = new Intent(this, SplashActivity.class);
            inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(inte);
            this.finish();
        }
    }

    /**
     * Closes the open filter popup, shows the picked label as the tab title and stores its index.
     * Picking "3-6年级" on the grade tab gives position 1, index 2 and strnj "2". A label found in
     * neither array leaves the stored value as it was; the list is reloaded either way.
     */
    private void onRefresh(View view, String showText)
    {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText))
        {
            expandTabView.setTitle(showText, position);
        }
        if (position == 0)
        {
            for (int i = 0; i < arrpx.length; i++)
            {
                if (arrpx[i].equals(showText))
                {
                    strpx = String.valueOf(i);
                }
            }
        }
        else if (position == 1)
        {
            for (int i = 0; i < arrnj.length; i++)
            {
                if (arrnj[i].equals(showText))
                {
                    strnj = String.valueOf(i);
                }
            }
        }
        loadData(0);
    }

    /**
     * Compares by identity and returns -1 for a view not in mViewArray; onRefresh then changes no
     * title or filter but still reloads.
     */
    private int getPositon(View tView)
    {
        for (int i = 0; i < mViewArray.size(); i++)
        {
            if (mViewArray.get(i) == tView)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * 数据加载等待提示，和创建刷新与加载线程
     *
     * @param what
     */
    public void loadData(final int what)
    {
        // what is passed through as msg.what, so 0 makes handler replace the rows and 1 makes it
        // append them.
        try
        {
            // Stops any playing audio, releasing its player, and its icon animation before
            // reloading. The catch covers mPlayer being null when nothing has played.
            mPlayer.release();
            mPlayer = null;
            handler1.removeMessages(56);// 去除handler1的队列

        }
        catch (Exception e1)
        {

        }
        // A new dialog is shown on each call; it is cancelable, so the user can dismiss it while
        // the request runs.
        pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
        pd.setCancelable(true);
        new Thread(new Runnable()
        {
            public void run()
            {

                // The page reset for a refresh happens here on the worker thread, just before the
                // page number is read into the request.
                JSONObject jsonobj = new JSONObject();
                if (what == 0)
                {
                    pagenum = 1;
                }
                // If building the JSON throws, the error is logged and the request still goes out
                // with the fields that were set.
                try
                {
                    jsonobj.put("r1", versionHelper.ttkystrUserId);
                    String[] para = httpHelper.fun_getR2();
                    jsonobj.put("r2", para[0]);
                    jsonobj.put("s3", para[1]);
                    jsonobj.put("paixu", strpx);
                    jsonobj.put("grade", strnj);
                    jsonobj.put("page", pagenum);
                }
                catch (Exception e3)
                {
                    e3.printStackTrace();
                }
                // A null result is treated as a network failure; any list, even an empty one, goes
                // on to handler.
                List<Map<String, Object>> resultList = httpHelper.getttkyListData(jsonobj.toString(), "avatar", "xiu.php?mod=list");
                if (resultList == null)
                {
                    // Looper.prepare lets Toast run on this worker thread. The Looper is quit
                    // before Looper.loop, so loop returns and the thread ends.
                    Looper.prepare();
                    Toast.makeText(ttkyxcdtActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                    // pagenum was not advanced, so the next load asks for the same page again.
                    Looper.myLooper().quit();
                    Looper.loop();
                }
                else
                {
                    // A failed request also comes back as an empty list, so the page advances only
                    // when rows came back; the next load then asks for the same page again.
                    if (resultList.size() > 0)
                    {
                        pagenum = pagenum + 1;
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = what;
                    msg.obj = resultList;
                    // Looper.prepare is not needed for sendMessage, which posts to the main-thread
                    // handler. The Looper is quit before Looper.loop, so this worker thread ends.
                    Looper.prepare();
                    handler.sendMessage(msg);
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }
        }).start();

    }

    /**
     * The positive button only closes the dialog; the negative button opens the login screen and
     * finishes this one.
     */
    private void openLogin()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您还没有登陆，是否登录");
        builder.setPositiveButton("先不登陆", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {

            }
        });
        builder.setNegativeButton("去登录", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Intent intlogin = new Intent();
                intlogin.setClass(ttkyxcdtActivity.this, ttkyloginActivity.class);
                startActivity(intlogin);
                ttkyxcdtActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * Stops audio and the icon animation, then closes the screen; the catch covers a player that
     * is null because nothing has played.
     */
    public void back(View v)
    {
        try
        {
            mPlayer.release();
            mPlayer = null;
            handler1.removeMessages(56);// 去除handler1的队列
        }
        catch (Exception e)
        {
        }
        finish();
    }

    /**
     * The back key stops audio the same way back does before finishing; the method returns false
     * for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            try
            {
                mPlayer.release();
                mPlayer = null;
                handler1.removeMessages(56);// 去除handler1的队列
            }
            catch (Exception e)
            {
            }
            finish();
        }
        return false;
    }

    /**
     * Rows are never deletable, so onDelete is left with no body.
     */
    @Override
    public boolean isCandelete(int position)
    {
        return false;
    }

    @Override
    public void onDelete(int ID)
    {

    }

    /**
     * Opens the detail screen for the tapped row, passing the source tag "xcdt" and the row's id.
     * The icon animation is stopped and a playing player reset first; the catch covers view or
     * mPlayer being null when nothing has played yet.
     */
    @Override
    public void onSend(int ID)
    {
        try
        {
            handler1.removeMessages(56);// 去除handler1的队列
            view.setBackgroundResource(versionHelper.bfbai[0]);
            if (mPlayer.isPlaying())
            {
                mPlayer.reset();
            }
        }
        catch (Exception e)
        {
        }
        Intent inte = new Intent();
        inte.setClass(ttkyxcdtActivity.this, ttkykyxxxActivity.class);
        inte.putExtra("com", "xcdt");
        inte.putExtra("id", list.get(ID).get("id").toString());
        startActivity(inte);
    }

    @Override
    public void onBack()
    {

    }

    /**
     * Liking needs a logged-in user id; with an empty id only the login prompt opens. Otherwise
     * the worker sends the row id and user id to the like endpoint, and on returnflag 200 posts
     * what 12 so handler toggles the row locally.
     */
    @Override
    public void onPlay(final int ID)
    {
        if (versionHelper.ttkystrUserId.equals(""))
        {
            openLogin();
        }
        else
        {
            new Thread(new Runnable() {
                public void run()
                {
                    JSONObject jsonObj = new JSONObject();
                    try
                    {
                        jsonObj.put("id", list.get(ID).get("id").toString());
                        jsonObj.put("userid", versionHelper.ttkystrUserId);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        JSONObject resultJson = httpHelper.getttkyOneData(jsonObj.toString(), "", "xiu.php?mod=zan");
                        if (resultJson != null && !resultJson.toString().equals(""))
                        {
                            if (resultJson.getInt("returnflag") == 200)
                            {
                                Message msg = handler.obtainMessage();
                                msg.what = 12;
                                msg.obj = ID;
                                // ID is boxed into msg.obj, which handler parses back from its
                                // text form.
                                Looper.prepare();
                                handler.sendMessage(msg);
                                Looper.myLooper().quit();
                                Looper.loop();
                            }
                            else
                            {
                                // A refused like (already liked) shows the server's err.
                                Looper.prepare();
                                Toast.makeText(ttkyxcdtActivity.this, resultJson.getString("err"), Toast.LENGTH_SHORT).show();
                                Looper.myLooper().quit();
                                Looper.loop();
                            }
                        }
                        else
                        {
                            Looper.prepare();
                            pd.dismiss();
                            Toast.makeText(ttkyxcdtActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
                            Looper.myLooper().quit();
                            Looper.loop();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onEdit(int ID)
    {

    }

    /**
     * Plays the tapped row's audio and animates its icon. Any earlier animation and player are
     * stopped first, so only one row plays at a time. A row with an empty uploadfile plays
     * nothing.
     */
    @Override
    public void onLook(View v, int ID)
    {
        try
        {
            handler1.removeMessages(56);// 去除handler1的队列
            view.setBackgroundResource(versionHelper.bfbai[0]);
            mPlayer.release();
        }
        catch (Exception e)
        {
        }
        if (!TextUtils.isEmpty(list.get(ID).get("uploadfile").toString()))
        {
            // The icon to animate is the second child of the tapped view's parent RelativeLayout;
            // it is kept in view for handler1 and the stop code.
            RelativeLayout pare = (RelativeLayout) v.getParent();
            view = pare.getChildAt(1);

            try
            {
                // A new player is created on each tap. The previous one was released above.
                mPlayer = new MediaPlayer();// 创建一个MediaPlayer对象
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {

                // A fresh player is not playing, so in practice only the reset below runs before
                // setting the source.
                if (mPlayer.isPlaying())
                {
                    mPlayer.reset();
                }
                try
                {
                    mPlayer.reset();
                    // The stream address is versionHelper.strUrl with the row's uploadfile
                    // appended.
                    mPlayer.setDataSource(versionHelper.strUrl + list.get(ID).get("uploadfile").toString());
                    // prepareAsync does not block the main thread; playback starts once the stream
                    // is ready.
                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {
                        public void onPrepared(MediaPlayer mp)
                        {
                            mp.start();
                            // The first icon frame change is queued 350 ms after playback starts;
                            // handler1 then keeps re-posting while the player plays.
                            Message message = handler1.obtainMessage(56);
                            handler1.sendMessageDelayed(message, 350);
                        }
                    });
                    mPlayer.prepareAsync();
                }
                catch (Exception ee)
                {
                    ee.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoad()
    {

    }

    /**
     * Pull-down refresh from the list always reloads page 1 with the current filters.
     */
    @Override
    public void onRefresh()
    {
        loadData(0);
    }

    /**
     * Pull-up asks for pagenum, which only advanced if the last page brought rows.
     */
    @Override
    public void onLoadMore()
    {
        loadData(1);
    }

    /**
     * Scrolls the list by one pixel when the top bar is tapped.
     */
    @Override
    public void onClick(View v)
    {
        try
        {
            xlistview.scrollBy(0, 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The one player shared by onLook, onSend, back, onKeyDown and loadData; it is null until the
     * first playback and after those methods release it.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Index of the next icon frame in versionHelper.bfbai.
     */
    int bfjdnum = 0;
    /**
     * Each message 56 shows frame bfjdnum and advances it. With three frames it shows 0, 1, 2,
     * then sets the index and icon back to 0, clears the queue and re-posts, so the cycle repeats
     * while the player plays. Once playback stops, the icon is set to frame 0 and nothing is
     * re-posted.
     */
    final Handler handler1 = new Handler() {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 56:
                    if (mPlayer.isPlaying())
                    {
                        view.setBackgroundResource(versionHelper.bfbai[bfjdnum]);// 背景图片
                        bfjdnum++;
                        if (bfjdnum >= versionHelper.bfbai.length)
                        {
                            bfjdnum = 0;
                            handler1.removeMessages(56);// 去除handler1的队列
                            view.setBackgroundResource(versionHelper.bfbai[0]);// 背景图片
                        }
                        Message message = handler1.obtainMessage(56);
                        handler1.sendMessageDelayed(message, 350);// 每350毫秒刷新一次
                    }
                    else
                    {
                        view.setBackgroundResource(versionHelper.bfbai[0]);// 背景图片
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Icon of the row that is currently playing, set in onLook and read by handler1, onSend and
     * onLook; it is null before the first playback, and those reads sit inside catch blocks.
     */
    private View view;
}
