/*
 * Shows one post by id: the author's avatar, sex icon, name and age, the post time, the audio
 * duration, the like and comment counts, and a list of comments. It also plays the audio of the
 * post or of a comment from the server. loadData runs the request on a worker thread, replaces
 * each comment's avatar with the result of httpHelper.getOneImage, and passes the JSON to handler,
 * which fills the views and rebuilds list. play stops any earlier MediaPlayer, records which icon
 * to animate, and starts handler1's 350 ms frame loop. stop ends playback and the loop, and
 * onPause calls it.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.adapter.ttkykyxxplitemAdapter;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.widget.OnDeleteListioner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 口语秀详情：作者、语音（点击播放）、赞数和评论（文字或语音）
 * 由秀场大厅（com为"xcdt"）或我的口语秀（com为"grzx"）带id打开
 */
public class ttkykyxxxActivity extends dicengActivity implements OnDeleteListioner {

	private ImageView imgtx, imgxb;
	private TextView txtnc, txtnl, txtsj, txtbfsj, txtzansl, txtplsl;
	private ttkykyxxplitemAdapter adapter;
	// 评论
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String strid = "";
	/**
	 * Server path of the post's audio, set by handler and played by fun_bf; while it is still
	 * empty, play does nothing.
	 */
	private String struploadfile = "";
	private Drawable nan, nv;
	private ProgressDialog pd;
	// what 0：口语秀及其评论；what 1：没有返回
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first, so every outcome, including the error toasts, closes the dialog.
			pd.dismiss();
			try {
				if (msg.what == 1) {
					Toast.makeText(ttkykyxxxActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject objresult = (JSONObject) msg.obj;
				// Any returnflag other than 200 shows the server's err text and leaves the views
				// as they were.
				if (objresult.getInt("returnflag") != 200) {
					Toast.makeText(ttkykyxxxActivity.this, objresult.getString("err"), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject data = objresult.getJSONObject("data");
				// The avatar value is decoded with BitmapFactory.decodeFile, so it is read as a
				// file path.
				imgtx.setImageBitmap(BitmapFactory.decodeFile(data.getString("avatar")));
				// sex "1" and "2" choose the male and female icons; any other value leaves the
				// icon unchanged.
				if (data.getString("sex").equals("1")) {
					imgxb.setBackgroundDrawable(nan);
				} else if (data.getString("sex").equals("2")) {
					imgxb.setBackgroundDrawable(nv);
				}
				txtnc.setText(data.getString("realname"));
				// Age is shown with its suffix only when non-empty; e.g. "12" becomes "12岁".
				if (!TextUtils.isEmpty(data.getString("age"))) {
					txtnl.setText(data.getString("age") + "岁");
				}
				// timeline is parsed as an int and formatted by httpHelper.getDateToString. A
				// non-numeric value throws here, and the remaining fields and the comments are
				// skipped.
				txtsj.setText(httpHelper.getDateToString(Integer.parseInt(data.getString("timeline"))));
				txtbfsj.setText(versionHelper.fun_getbfsc(data.getString("filelength")));
				txtzansl.setText(data.getString("zan"));
				txtplsl.setText(data.getString("pinglun"));
				struploadfile = data.getString("uploadfile");
				// Cleared before refilling, so a reload does not duplicate comments.
				list.clear();
				JSONArray pinglun = objresult.getJSONArray("pinglun");
				for (int i = 0; i < pinglun.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// Copies every key of the comment object as a string, so the adapter reads
					// fields by their server names.
					for (Iterator<String> keys = pinglun.getJSONObject(i).keys(); keys.hasNext();) {
						String key = keys.next();
						map.put(key, pinglun.getJSONObject(i).getString(key));
					}
					list.add(map);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttky_kyxxx);
		strid = getIntent().getStringExtra("id");
		TextView txttitle = (TextView) findViewById(R.id.user_ttky_kyxxx_title);
		txttitle.setText("grzx".equals(getIntent().getStringExtra("com")) ? "我的口语秀" : "秀场详情");
		imgtx = (ImageView) findViewById(R.id.user_ttky_kyxxx_headtx);
		imgxb = (ImageView) findViewById(R.id.user_ttky_kyxxx_xb);
		txtnc = (TextView) findViewById(R.id.user_ttky_kyxxx_nc);
		txtnl = (TextView) findViewById(R.id.user_ttky_kyxxx_nl);
		txtsj = (TextView) findViewById(R.id.user_ttky_kyxxx_sj);
		txtbfsj = (TextView) findViewById(R.id.user_ttky_kyxxx_bfsj);
		txtzansl = (TextView) findViewById(R.id.user_ttky_kyxxx_zansl);
		txtplsl = (TextView) findViewById(R.id.user_ttky_kyxxx_plsl);
		nan = getResources().getDrawable(R.drawable.ic_man);
		nv = getResources().getDrawable(R.drawable.ic_woman);
		adapter = new ttkykyxxplitemAdapter(this, list, nan, nv);
		adapter.setOnDeleteListioner(this);
		((ListView) findViewById(R.id.user_ttky_kyxxx_pllist)).setAdapter(adapter);
		loadData();
	}

	public void loadData() {
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("id", strid);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				JSONObject resultJson = httpHelper.getttkyOneData(jsonobj.toString(), "", "xiu.php?mod=xiangqing");
				Message msg = handler.obtainMessage();
				// A null response becomes what 1, which handler reports as a network error.
				if (resultJson == null) {
					msg.what = 1;
				} else {
					// 评论人的头像先下到本地
					try {
						JSONArray pinglun = resultJson.getJSONArray("pinglun");
						for (int i = 0; i < pinglun.length(); i++) {
							// Each avatar is replaced in place with what getOneImage returns. If a
							// comment lacks the field, the loop stops, but what 0 is still sent
							// with the rest unchanged.
							pinglun.getJSONObject(i).put("avatar", httpHelper.getOneImage(pinglun.getJSONObject(i).getString("avatar")));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg.what = 0;
					msg.obj = resultJson;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 播放口语秀的语音
	 */
	public void fun_bf(View v) {
		// The icon to animate is the second child of the tapped view's RelativeLayout parent, so
		// the layout must keep that child order.
		play(struploadfile, ((RelativeLayout) v.getParent()).getChildAt(1));
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback and the icon animation when the screen leaves the foreground.
		stop();
	}

	private MediaPlayer mPlayer = null;
	// 正在播放时动画的图标
	private View view;
	/**
	 * Index of the next frame in versionHelper.bfbai; it wraps with modulo and is not reset
	 * between plays.
	 */
	int bfjdnum = 0;
	// 播放时循环切换播放图标
	final Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 56 drives the frame loop. While the player is playing, it shows frame
			// bfjdnum and schedules itself again after 350 ms; once playback ends, it restores
			// frame 0 and stops. With a three-frame array, the icon cycles 0, 1, 2, 0 every 350
			// ms.
			if (msg.what == 56) {
				if (mPlayer != null && mPlayer.isPlaying()) {
					view.setBackgroundResource(versionHelper.bfbai[bfjdnum]);
					bfjdnum = (bfjdnum + 1) % versionHelper.bfbai.length;
					handler1.sendMessageDelayed(handler1.obtainMessage(56), 350);
				} else {
					view.setBackgroundResource(versionHelper.bfbai[0]);
				}
			}
		}
	};

	private void stop() {
		// Pending frame messages are removed first, so a queued one cannot restart the loop after
		// release.
		handler1.removeMessages(56);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			// view is assigned whenever mPlayer is created, so resetting its icon here follows a
			// prior play.
			view.setBackgroundResource(versionHelper.bfbai[0]);
		}
	}

	/**
	 * 播放服务器上的语音文件，播放时图标动画
	 */
	private void play(String uploadfile, View icon) {
		// Any current playback, of the post or a comment, is stopped first; an empty path then
		// leaves nothing playing.
		stop();
		if (TextUtils.isEmpty(uploadfile)) {
			return;
		}
		view = icon;
		mPlayer = new MediaPlayer();
		try {
			// The path is appended to versionHelper.strUrl. prepare blocks until the source is
			// ready.
			mPlayer.setDataSource(versionHelper.strUrl + uploadfile);
			mPlayer.prepare();
			mPlayer.start();
			handler1.sendMessageDelayed(handler1.obtainMessage(56), 350);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isCandelete(int position) {
		// Comments cannot be deleted. Of the row callbacks, only onLook does anything.
		return false;
	}

	@Override
	public void onDelete(int ID) {
	}

	@Override
	public void onBack() {
	}

	@Override
	public void onSend(int ID) {
	}

	@Override
	public void onPlay(int ID) {
	}

	@Override
	public void onEdit(int ID) {
	}

	/**
	 * 播放语音评论，v 是评论的语音时长
	 */
	@Override
	public void onLook(View v, int ID) {
		// ID indexes list. The comment's uploadfile is played, and the icon is found the same way
		// as in fun_bf.
		play(list.get(ID).get("uploadfile").toString(), ((RelativeLayout) v.getParent()).getChildAt(1));
	}
}
