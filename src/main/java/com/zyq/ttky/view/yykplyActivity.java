/*
 * Records a voice clip of up to 60 seconds while the record image is held, plays it back, and then
 * either hands its file name back to the caller or uploads it to the show hall, depending on the
 * "ly" extra. One Handler drives the timing on the UI thread. Message 1 ticks the recording clock
 * and progress bar each second, message 2 ticks the playback counter, and message 23 carries the
 * upload reply from a worker thread. The clip's state lives in isLy, lyfen/lymiao and FileName,
 * which the touch handler, the store-box result and the save button all read. The proximity sensor
 * is registered from onResume to onPause and switches playback between speaker and earpiece by
 * restarting it.
 */
package com.zyq.ttky.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.activity.ttkyxcdtActivity;
import com.zyq.ttky.tools.dbHelper;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

public class yykplyActivity extends dicengActivity implements OnClickListener, OnTouchListener,SensorEventListener {
	private MediaPlayer mPlayer;
	private MediaRecorder mRecorder;
	private TextView txtjs, txtstsj, txtly, txtbc, txtlyjs;
	private ImageView img1, img2, img3, imgSt, imgLy;
	/**
	 * img1width and img2width are counted in seconds and scaled to pixels by dgcd in setJdt;
	 * jdtZcd holds the bar's full pixel width once layout has run.
	 */
	private int img1width = 1, img2width = 1, img3width = 58, jdtZcd = 0;
	private Bitmap bpfh, bpHs;
	/**
	 * strly selects the flow: "grzl" returns the file name to the caller, while "xc" and any other
	 * value upload on save; only the first two set prompt texts.
	 */
	private String strname = "", strly = "grzl";
	private ProgressDialog pd;
	RelativeLayout layou1;
	private AudioManager audioManager=null;
	private SensorManager _sensorManager=null;
	private Sensor mProximiny=null;
	private float f_proximiny;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yykp_ly);
		img1 = (ImageView) findViewById(R.id.user_yykply_imgjd1);
		img2 = (ImageView) findViewById(R.id.user_yykply_imgjd2);
		img3 = (ImageView) findViewById(R.id.user_yykply_imgjd3);
		txtstsj = (TextView) findViewById(R.id.user_yykply_stsj);
		imgLy = (ImageView) findViewById(R.id.user_yykply_ly);
		imgSt = (ImageView) findViewById(R.id.user_yykply_st);
		txtly = (TextView) findViewById(R.id.user_yykply_lyxwz);
		txtlyjs = (TextView) findViewById(R.id.user_yykply_lysj);
		txtjs = (TextView) findViewById(R.id.user_ttky_ly_txt);
		txtbc = (TextView) findViewById(R.id.user_ttky_ly_bc);
		txtlyjs.setText("00:00:00");
		imgSt.setVisibility(View.GONE);
		imgLy.setOnTouchListener(this);
		imgSt.setOnClickListener(this);
		layou1 = (RelativeLayout) findViewById(R.id.user_yykplylinearLayout2);
		bpfh = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.progress_2);
		bpHs = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.progress_3);

		mPlayer = new MediaPlayer();
		
		try {
			// If the extra is absent, equals throws and the empty catch leaves the layout's own
			// texts in place.
			strly = this.getIntent().getStringExtra("ly");
			if (strly.equals("grzl")) {
				txtjs.setText("说些有趣的、好玩的、专业的，让TA对你印象更深刻，最少5秒。");
				txtbc.setText("保存");
			} else if (strly.equals("xc")) {
				txtjs.setText("秀场大厅是展示你英语口语的大秀场，秀一下你的口语，大胆的说出来吧，最少5秒。");
				txtbc.setText("发布");
			}
		} catch (Exception perr) {
		}
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
		_sensorManager =  (SensorManager) getSystemService(SENSOR_SERVICE);  
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);  
		layou1.post(new Runnable() {
			@Override
			public void run() {
				jdtZcd = layou1.getWidth();
				// Width is zero until layout has run, hence the posted runnable; dgcd is the
				// pixels for one second of the 60-second limit, e.g. 600 px gives 10, and by
				// integer division 605 also gives 10.
				dgcd = jdtZcd / 60;
				// Draws the bar with one second in each of the first two segments before any
				// recording starts.
				setJdt(img1width, img2width);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops any playback before closing; the method returns true for every key code.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPlayer.isPlaying()) {
				mPlayer.reset();
			}
			finish();
		}
		return true;
	}

	/**
	 * Layout click handler doing the same stop-then-finish as the back key, with player errors
	 * ignored.
	 */
	public void back(View view) {
		try {
			if (mPlayer.isPlaying()) {
				mPlayer.reset();
			}
		} catch (Exception perr) {
		}
		finish();
	}

	/**
	 * Arguments are in seconds. The third segment takes whatever width remains, none once the
	 * first two fill jdtZcd. For example, dgcd 10 with 1 and 5 gives widths 10, 50 and jdtZcd-60.
	 */
	private void setJdt(float jdtwidth1, float jdtwidth2) {
		RelativeLayout.LayoutParams para1;
		RelativeLayout.LayoutParams para2;
		RelativeLayout.LayoutParams para3;
		para1 = (RelativeLayout.LayoutParams) img1.getLayoutParams();
		para2 = (RelativeLayout.LayoutParams) img2.getLayoutParams();
		para3 = (RelativeLayout.LayoutParams) img3.getLayoutParams();
		para1.width = (int) (dgcd * jdtwidth1);
		img1.setLayoutParams(para1);
		para2.width = (int) (dgcd * jdtwidth2);
		img2.setLayoutParams(para2);

		// The filled and remaining segments get bitmaps built from bpfh and bpHs at their new
		// widths.
		Bitmap bm = dbHelper.createRepeater(para2.width, bpfh);
		img2.setImageBitmap(bm);

		para3.width = Math.max(0, jdtZcd - para1.width - para2.width);
		img3.setLayoutParams(para3);
		bm = dbHelper.createRepeater(para3.width, bpHs);
		img3.setImageBitmap(bm);
	}

	/**
	 * True while a playback started by startst runs; message 2 clears it when the player stops,
	 * and onClick ignores taps until then.
	 */
	private boolean isBf = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_yykply_st:
			if (!isBf) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				startst();
			}
			break;
		}
	}

	/**
	 * Stays 0 until the posted layout runnable runs, so any setJdt before then gives zero widths.
	 */
	private float dgcd = 0;
	private int stsj = 0;

	/**
	 * Keeps the last two digits after a leading zero: 7 gives "07", 45 gives "045" and then "45",
	 * and 123 gives "0123" and then "23".
	 */
	private String fun_getmiao(int value) {
		String strv = String.valueOf(value);
		strv = "0" + strv;
		return strv.substring(strv.length() - 2, strv.length());
	}

	/**
	 * Advances the recording clock by one second, carrying 60 seconds into a minute, so 0:59
	 * becomes 1:00.
	 */
	private void timestradd() {
		lymiao++;
		if (lymiao == 60) {
			lymiao = 0;
			lyfen++;
		}
	}
	
	@Override  
	protected void onResume() {  
	     super.onResume();  
	     // Proximity readings arrive only while the activity is in front; onPause unregisters the
	     // same listener.
	     _sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);  
	}  
	     
	@Override  
	protected void onPause() {  
	     super.onPause();  
	     _sensorManager.unregisterListener(this);  
	} 

	/**
	 * Restarts playback of the current clip from the beginning and starts a fresh per-second chain
	 * of message 2.
	 */
	private void startst() {
		try {
			if (mPlayer.isPlaying()) {
				mPlayer.reset();
			}
			try {
				// Removing pending ticks first keeps two counting chains from running at once
				// after a restart.
				handler.removeMessages(2);
				audioManager.setMode(AudioManager.MODE_NORMAL);
				// reset is needed even when nothing plays, because setDataSource is allowed only
				// on an idle player.
				mPlayer.reset();
				// If FileName is null or the file is missing, the inner catch logs it, the chain
				// still starts, and its first tick shows the end text because the player is not
				// playing.
				mPlayer.setDataSource(versionHelper.strLyPath + FileName);
				mPlayer.prepare();
				mPlayer.start();
				isBf = true;
				Log.e("123", "开始播放");
			} catch (Exception perr) {
				Log.e("123", perr.getMessage());
			}
			stsj = 0;
			txtstsj.setText(String.valueOf(stsj));
			Message msg = handler.obtainMessage(2);
			handler.sendMessageDelayed(msg, 1000);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created with the activity on the UI thread, so messages sent from the upload thread are also
	 * handled there.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Ticks left queued after a take ends do nothing because isLy is false.
				if (isLy) {
					// recLen counts down from Lysc; with 60, the 60th tick reaches 0 and ends the
					// take while the clock shows 00:01:00.
					recLen--;
					timestradd();
					// The filled segment grows one second per tick; near the end img1width +
					// img2width pass 60 and setJdt clamps the rest to zero.
					img2width++;
					txtlyjs.setText("00:" + fun_getmiao(lyfen) + ":"
							+ fun_getmiao(lymiao));
					setJdt(img1width, img2width);
					if (recLen > 0) {
						Message msg1 = handler.obtainMessage(1);
						handler.sendMessageDelayed(msg1, 1000);
					} else {
						// Auto-stop at the limit releases the recorder and shows the replay
						// controls; the later finger release then finds isLy false and skips its
						// storing branch.
						handler.removeMessages(1);
						img2width = 1;
						mRecorder.stop();
						mRecorder.release();
						mRecorder = null;
						isLy = false;
						clearLyjs();
					}
				}
				break;
			case 2:
				// Each tick re-queues itself while the player runs; once playback ends, the chain
				// stops and isBf clears so the next tap can play again.
				if (mPlayer.isPlaying()) {
					Log.e("123", "kaishi");
					// A route change restarted playback, dropped the pending tick and queued its own.
					// That first tick of the new chain resets the counter and goes on counting.
					if (ischangewf) {
						ischangewf = false;
						Log.e("123", "kaishi1");
						stsj = 0;
						txtstsj.setText(String.valueOf(stsj));
					}
					Log.e("123", "kaishi2");
					stsj++;
					txtstsj.setText(String.valueOf(stsj));
					Message msg1 = handler.obtainMessage(2);
					handler.sendMessageDelayed(msg1, 1000);
				} else {
					isBf = false;
					txtstsj.setText("试听结束");
				}
				break;
			// Upload reply from fun_bc's worker, a JSON text with returnflag and err; 200 opens
			// ttkyxcdtActivity and closes this screen, and any other value only shows err.
			case 23:
				try {
					JSONObject josnres = new JSONObject(msg.obj.toString());
					pd.dismiss();
					if (josnres.getInt("returnflag") == 200) {
						Toast.makeText(yykplyActivity.this,
								josnres.getString("err"), Toast.LENGTH_SHORT)
								.show();
						Intent inte = new Intent();
						inte.setClass(yykplyActivity.this,
								ttkyxcdtActivity.class);
						startActivity(inte);
						yykplyActivity.this.finish();
					} else {
						Toast.makeText(yykplyActivity.this,
								josnres.getString("err"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception perr) {
					// Unparsable text or a missing field still dismisses the progress dialog.
					pd.dismiss();
					perr.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	private boolean isLy = false;
	/**
	 * lymiao and lyfen hold the current clip's length; recLen is the live countdown, reset from
	 * Lysc on each press.
	 */
	private int lymiao = 0, lyfen = 0, recLen = 60, Lysc = 60;
	private String FileName = null;
	private boolean ischangewf=false;
	// 改变听筒与扬声器播放的函数
	private void changeOutputMode(boolean mode) {
		// true routes to the speaker and false to the earpiece; either way the clip starts over,
		// since startst resets the player.
		try {
			if (mode) {
				//设置切换标识，计时消息检测到这个变量为true时会重置试听计时
				ischangewf=true;
				//设置为扬声器播放
				audioManager.setMode(AudioManager.MODE_NORMAL);  
			} else{//设置为听筒播放
				//设置切换标识，计时消息检测到这个变量为true时会重置试听计时
				ischangewf=true;
				//设置播放模式为听筒
				audioManager.setMode(AudioManager.MODE_IN_CALL);  
			}
			Log.e("123", "准备开始播放");
			//开始播放
			startst();
		} catch (Exception perr) {
			Log.e("123", perr.getMessage());  
		}
	}

	private void clearLyjs() {
		imgLy.setImageResource(R.drawable.tape_over);
		txtly.setText("再次录音会覆盖掉上次的录音");
		imgSt.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A denied RECORD_AUDIO permission clears FileName, so save then reports no recording
			// rather than using an older file.
			boolean permission = false;
			try {
				PackageManager pm = getPackageManager();
				// check record
				permission = (pm.checkPermission(
						"android.permission.RECORD_AUDIO", getPackageName()) == PackageManager.PERMISSION_GRANTED);
				if (permission == false) {
					FileName = null;
					Toast.makeText(this, "请先开启录音权限后进行录音",
							Toast.LENGTH_LONG).show();
					return true;
				}
			} catch (Exception perr) {
			}
			try {
				mPlayer.reset();
			} catch (Exception perr) {
			}
			lymiao = 0;
			lyfen = 0;
			// Drops a tick left from an earlier take so only one countdown chain runs.
			handler.removeMessages(1);
			img2width = 1;

			mRecorder = new MediaRecorder();
			// MediaRecorder needs source, then output format, then file and encoder, before
			// prepare.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// FileName switches to the new take here; the checks on release and in fun_bc read
			// this file.
			FileName = dbHelper.getAmrName();
			mRecorder.setOutputFile(versionHelper.strLyPath + FileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			try {
				// A failed prepare is treated as a permission problem: the press is refused and
				// FileName cleared.
				mRecorder.prepare();
			} catch (IOException e) {
				FileName = null;
				Toast.makeText(this, "请先开启录音权限后进行录音",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return true;
			}

			mRecorder.start();
			isLy = true;
			// Starts the countdown with its first tick one second from now, with the clock text
			// back at zero.
			recLen = Lysc;
			imgSt.setVisibility(View.GONE);
			imgLy.setImageResource(R.drawable.tape_ing);
			txtly.setText("手指松开  完成录音");
			txtlyjs.setText("00:00:00");
			Message msga = handler.obtainMessage(1);
			handler.sendMessageDelayed(msga, 1000);
			break;
		case MotionEvent.ACTION_UP:
			try {
				if (isLy) {
					// A press too short for any sound makes stop throw; the recorder is still
					// released, and the check below refuses the clip.
					try {
						mRecorder.stop();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					mRecorder.release();
					mRecorder = null;
					isLy = false;

					clearLyjs();
					try {
						// Length comes from the tick-counted clock, not the file, so a release
						// after 4 ticks is refused.
						int mcs = lyfen * 60 + lymiao;
						if (mcs < 5) {
							Toast.makeText(this, "录音时长不能小于5秒，请重新录音", Toast.LENGTH_LONG).show();
							return true;
						}
						File reader = new File(versionHelper.strLyPath,
								FileName);
						if (reader.exists()) {
							FileInputStream fis = new FileInputStream(reader);
							// On a freshly opened file stream available() gives the file size;
							// under 100 bytes is refused.
							if (fis.available() < 100) {
								Toast.makeText(this, "请先完成录音，请检查权限设置“天天口语”是否有录音权限。", Toast.LENGTH_SHORT).show();
								return true;
							}
						} else {
							Toast.makeText(this, "请先完成录音，请检查权限设置“天天口语”是否有录音权限。", Toast.LENGTH_SHORT).show();
							return true;
						}
					} catch (Exception perr) {
						Toast.makeText(this, "请先完成录音，请检查权限设置“天天口语”是否有录音权限。", Toast.LENGTH_SHORT).show();
						return true;
					}
					// 录音通过检查，存入当前用户的存稿箱
					String strsc = String.valueOf(lyfen * 60 + lymiao);
					SQLiteDatabase db = dbHelper.getDB(this, "w");
					db.execSQL("insert into xmw_yycgxlist (yyname,yylujing,yysj,yysc,userid) values (?,?,?,?,?)", new Object[] {
							"录音" + strsc + "秒", FileName, httpHelper.getDateToString(System.currentTimeMillis() / 1000), strsc, versionHelper.strUserId });
					db.close();
				}
			} catch (Exception perr) {
			}
			break;
		}
		return true;
	}

	/**
	 * Opens the store box with request code 99; its reply is matched in onActivityResult by result
	 * code.
	 */
	public void fun_cgx(View v) {
		startActivityForResult(new Intent(this, lycgxactivity.class), 99);
	}

	/** 存稿箱发送回来的录音成为当前录音，可试听、发布或保存 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the result code 99, not the request code; e.g. lysc "75" gives lyfen 1 and
		// lymiao 15, shown as 00:01:15.
		if (resultCode == 99) {
			FileName = data.getStringExtra("lyfilename");
			int sc = Integer.parseInt(data.getStringExtra("lysc"));
			lyfen = sc / 60;
			lymiao = sc % 60;
			txtlyjs.setText("00:" + fun_getmiao(lyfen) + ":" + fun_getmiao(lymiao));
			clearLyjs();
		}
	}

	/**
	 * Runs the same length and file checks as the release handler, because FileName may also come
	 * from the store box.
	 */
	public void fun_bc(View v) {
		if (FileName != null && !FileName.equals("")) {
			// A press still held means the take is unfinished.
			if (isLy) {
				Toast.makeText(this, "请先完成录音", Toast.LENGTH_LONG).show();
			} else {
				int mcs = lyfen * 60 + lymiao;
				if (mcs < 5) {
					Toast.makeText(this, "录音时长不能小于5秒，请重新录音", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					File reader = new File(versionHelper.strLyPath,
							FileName);
					if (reader.exists()) {
						FileInputStream fis = new FileInputStream(reader);
						if (fis.available() < 100) {
							Toast.makeText(this, "请先完成录音，请检查权限设置“天天口语”是否有录音权限。", Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						Toast.makeText(this, "请先完成录音，请检查权限设置“天天口语”是否有录音权限。", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception perr) {
					Toast.makeText(this, "请先完成录音，请检查权限设置“天天口语”是否有录音权限。", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// The "grzl" flow hands the file name back with result code 2, stopping
					// playback before closing.
					if (strly.equals("grzl")) {
						Intent it = new Intent();
						it.putExtra("amrname", FileName);
						setResult(2, it);
						if (mPlayer.isPlaying()) {
							mPlayer.reset();
						}
						finish();
					} else {
						// Other flows upload on a worker thread behind a cancelable progress
						// dialog; the reply returns to the UI thread as message 23.
						pd = ProgressDialog.show(yykplyActivity.this, "",
								this.getString(R.string.jdttsyy));
						pd.setCancelable(true);
						new Thread(new Runnable() {
							@Override
							public void run() {
								JSONObject jsonobj = new JSONObject();
								try {
									jsonobj.put("r1", versionHelper.strUserId);
									// r2 and s3 are the two entries httpHelper.fun_getR2 returns;
									// filelength is the clip length in seconds.
									String strArr[] = httpHelper.fun_getR2();
									jsonobj.put("r2", strArr[0]);
									jsonobj.put("s3", strArr[1]);
									jsonobj.put("filelength", String
											.valueOf(lyfen * 60 + lymiao));
								} catch (Exception e3) {
									e3.printStackTrace();
								}
								String strresult = httpHelper
										.uploadwithpostttky(
												"",
												jsonobj.toString(),
												versionHelper.strLyPath
														+ FileName,
												"audio/amr",
												"member/xiuchang.php?action=fabu");
								// A null or empty reply never reaches the handler; the toast is
								// shown from this worker thread after Looper.prepare, which Toast
								// needs on a thread without a looper.
								if (strresult != null && strresult.equals("") == false) {
									Message msg = handler.obtainMessage();
									msg.what = 23;
									msg.obj = strresult;
									Looper.prepare();
									handler.sendMessage(msg);
									Looper.myLooper().quit();
									Looper.loop();
								} else {
									Looper.prepare();
									Toast.makeText(yykplyActivity.this,
											"网络连接返回错误，请重试",
											Toast.LENGTH_SHORT).show();
									pd.dismiss();
									Looper.myLooper().quit();
									Looper.loop();
								}
							}
						}).start();
					}
				} catch (Exception perr) {
					perr.printStackTrace();
				}
			}

		} else {
			Toast.makeText(this, "请先完成录音", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override  
	public void onAccuracyChanged(Sensor sensor, int accuracy) {  
	}  

	@Override  
	public void onSensorChanged(SensorEvent event) {  
	    // Only readings taken during playback count; one equal to the sensor's maximum range picks
	    // the speaker, any other the earpiece, and each such event restarts the clip through
	    // changeOutputMode.
	    if(mPlayer.isPlaying()){
			f_proximiny = event.values[0];  
			Log.e("tag", "-->  "+f_proximiny+"  |  "+mProximiny.getMaximumRange());
	     	Log.e("tag",String.valueOf(mProximiny.getMaximumRange()));  
			if(f_proximiny==mProximiny.getMaximumRange())  {  
		    	Log.e("tag","true");  
		    	changeOutputMode(true);  
		    }else{  
		    	Log.e("tag","false"); 
		    	changeOutputMode(false);  
		    } 
		}
	}  
}
