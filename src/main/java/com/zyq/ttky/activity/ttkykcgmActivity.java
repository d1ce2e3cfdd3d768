/*
 * Shows a purchase form for one scene and sends the order. onCreate fills the header and three
 * package rows from the launching Intent. Tapping a row highlights it, stores its price text in
 * strxdtcjg and its index 1–3 in xzkc, and the plus and minus buttons step the quantity while the
 * total is recomputed as quantity times strxdtcjg. fun_gm checks the quantity and the selection,
 * then posts the order on a worker thread. The reply goes through handler to the main thread,
 * which either opens ttkyqrfkActivity with the order fields or shows the server's err text.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONObject;

public class ttkykcgmActivity extends dicengActivity implements View.OnKeyListener{
	private EditText edtsl;
	private ImageView imgtx;
	private TextView txtnc,txttsnr,txtdjkjg,txtqtbjg,txtbybjg,txtdjk,txtqtb,txtbyb,txtfwsd;
	private TextView txtzjg;
	private TextView txtkcmc;
	private RelativeLayout lindjk,linqtb,linbyb;
	/**
	 * Zero means no package is chosen, and fun_gm refuses to send while it stays zero. The three
	 * select methods set it to 1, 2 or 3, and it is sent as buy_keshi.
	 */
	private int xzkc=0;
	/**
	 * Starts as "-1" and is replaced by the "cjid" extra in onCreate. It is sent as buy_changjing.
	 */
	private String strcjid="-1";
	private ProgressDialog pd;
	/**
	 * strxdtcjg holds the current unit price as text, and every total recomputation parses it with
	 * Float.parseFloat.
	 */
	private String strtx="",strnc="",strdjkjg="",strqtbjg="",strbybjg="",strfwsd="",strxdtcjg="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure in the layout setup logs out and restarts at SplashActivity with
		// FLAG_ACTIVITY_CLEAR_TASK. A failure while reading the extras is caught by the inner try
		// and closes only this screen.
		try {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttky_kcgm);
		edtsl=(EditText)findViewById(R.id.user_ttky_kcgm_gmsl);
		edtsl.setOnKeyListener(this);
		imgtx=(ImageView)findViewById(R.id.user_ttky_kcgm_headtx);
		txtnc=(TextView)findViewById(R.id.user_ttky_kcgm_nc);
		txttsnr=(TextView)findViewById(R.id.user_ttky_kcgm_kssm);
		txtdjk=(TextView)findViewById(R.id.user_ttky_kcgm_djkmc);
		txtdjkjg=(TextView)findViewById(R.id.user_ttky_kcgm_djkjg);
		txtqtb=(TextView)findViewById(R.id.user_ttky_kcgm_qtbmc);
		txtqtbjg=(TextView)findViewById(R.id.user_ttky_kcgm_qtbjg);
		txtbyb=(TextView)findViewById(R.id.user_ttky_kcgm_bybmc);
		txtbybjg=(TextView)findViewById(R.id.user_ttky_kcgm_bybjg);
		txtfwsd=(TextView)findViewById(R.id.user_ttky_kcgm_fwsd);
		txtzjg=(TextView)findViewById(R.id.user_ttky_kcgm_zjg);
		lindjk=(RelativeLayout)findViewById(R.id.user_ttky_kcgm_djklin);
		linqtb=(RelativeLayout)findViewById(R.id.user_ttky_kcgm_qtblin);
		linbyb=(RelativeLayout)findViewById(R.id.user_ttky_kcgm_byblin);
		txtkcmc=(TextView)findViewById(R.id.user_ttky_kcgm_kcmc);
		try
		{
			strcjid=getIntent().getStringExtra("cjid");
			Bitmap bmtx=BitmapFactory.decodeFile(getIntent().getStringExtra("tx"));
			imgtx.setImageBitmap(bmtx);
			txtnc.setText(getIntent().getStringExtra("nc"));
			txtdjkjg.setText(getIntent().getStringExtra("jgdjk"));
			txtqtbjg.setText(getIntent().getStringExtra("jgqtb"));
			txtbybjg.setText(getIntent().getStringExtra("jgbyb"));
			// A row is hidden when its price text is exactly "0" or "-", so it cannot be tapped.
			// The check compares text, so "0.0" stays visible.
			if(txtdjkjg.getText().toString().equals("0")||txtdjkjg.getText().toString().equals("-"))
			{
				lindjk.setVisibility(View.GONE);
			}
			if(txtqtbjg.getText().toString().equals("0")||txtqtbjg.getText().toString().equals("-"))
			{
				linqtb.setVisibility(View.GONE);
			}
			if(txtbybjg.getText().toString().equals("0")||txtbybjg.getText().toString().equals("-"))
			{
				linbyb.setVisibility(View.GONE);
			}
			txtfwsd.setText(getIntent().getStringExtra("fwsd"));
			// The total and strxdtcjg start at the first package's price. xzkc is still 0, though,
			// so fun_gm asks for a package tap before it sends anything.
			txtzjg.setText(getIntent().getStringExtra("jgdjk"));
			strxdtcjg=txtdjkjg.getText().toString();
		}catch(Exception e)
		{
			Toast.makeText(this, "场景选择失败，请重试", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		}catch(Exception e)
		{
			httpHelper.logout();
			Intent inte=new Intent(ttkykcgmActivity.this,SplashActivity.class);  
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			this.finish();
		}
	}
	
	/**
	 * Each of these three View handlers only delegates to the private select method of the same
	 * name.
	 */
	public void fun_selbyb(View v)
	{
		fun_selbyb();
	}
	
	public void fun_selqtb(View v)
	{
		fun_selqtb();
	}
	
	public void fun_seldjk(View v)
	{
		fun_seldjk();
	}
	
	public void back(View v)
	{
		this.finish();
	}
	
	/**
	 * At 99 or more the quantity is clamped to 99 and the total is left unchanged. Otherwise the
	 * quantity goes up by one and the total is refreshed, for example 3 at "25.5" becomes 4 with
	 * total "102.0". Non-numeric text resets to "1" without touching the total.
	 */
	public void fun_kcsljia(View v)
	{
		try
		{
			if(Integer.parseInt(edtsl.getText().toString())>=99)
			{
				Toast.makeText(this, "购买数量不能大于99，请重试", Toast.LENGTH_SHORT).show();
				edtsl.setText("99");
			}
			else
			{
				edtsl.setText(String.valueOf(Integer.parseInt(edtsl.getText().toString())+1));
				txtzjg.setText(String.valueOf(Integer.parseInt(edtsl.getText().toString())*Float.parseFloat(strxdtcjg)));
			}
		}catch(Exception e)
		{
			edtsl.setText("1");
		}
	}
	
	/**
	 * At 1 or less the quantity is reset to 1. Otherwise it goes down by one, for example 2 at
	 * price "30" becomes 1 with total "30.0".
	 */
	public void fun_kcsljian(View v)
	{
		try
		{
			if(Integer.parseInt(edtsl.getText().toString())<=1)
			{
				Toast.makeText(this, "购买数量不能小于0，请重试", Toast.LENGTH_SHORT).show();
				edtsl.setText("1");
			}
			else
			{
				edtsl.setText(String.valueOf(Integer.parseInt(edtsl.getText().toString())-1));
				txtzjg.setText(String.valueOf(Integer.parseInt(edtsl.getText().toString())*Float.parseFloat(strxdtcjg)));
			}
		}catch(Exception e)
		{
			edtsl.setText("1");
		}
	}
	
	/**
	 * Highlights this row with btn_lan and white text and resets the other two rows to btn_white
	 * with gray text. It then recomputes the total from this row's price.
	 */
	private void fun_seldjk()
	{
		lindjk.setBackgroundResource(R.drawable.btn_lan);
		txtdjk.setTextColor(Color.parseColor("#FFFFFF"));
		txtdjkjg.setTextColor(Color.parseColor("#FFFFFF"));
		linqtb.setBackgroundResource(R.drawable.btn_white);
		txtqtb.setTextColor(Color.parseColor("#666666"));
		txtqtbjg.setTextColor(Color.parseColor("#666666"));
		linbyb.setBackgroundResource(R.drawable.btn_white);
		txtbyb.setTextColor(Color.parseColor("#666666"));
		txtbybjg.setTextColor(Color.parseColor("#666666"));
		try {
			txtzjg.setText(String.valueOf(Integer.parseInt(edtsl.getText().toString())*Float.parseFloat(txtdjkjg.getText().toString())));
			// strxdtcjg is assigned only after the multiplication succeeds. If the quantity or
			// price does not parse, it keeps the earlier price while xzkc below still switches to
			// this package.
			strxdtcjg=txtdjkjg.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		xzkc=1;
		
	}
	
	/**
	 * Same pattern as fun_seldjk, but this row is highlighted and xzkc becomes 2.
	 */
	private void fun_selqtb()
	{
		lindjk.setBackgroundResource(R.drawable.btn_white);
		txtdjk.setTextColor(Color.parseColor("#666666"));
		txtdjkjg.setTextColor(Color.parseColor("#666666"));
		linqtb.setBackgroundResource(R.drawable.btn_lan);
		txtqtb.setTextColor(Color.parseColor("#FFFFFF"));
		txtqtbjg.setTextColor(Color.parseColor("#FFFFFF"));
		linbyb.setBackgroundResource(R.drawable.btn_white);
		txtbyb.setTextColor(Color.parseColor("#666666"));
		txtbybjg.setTextColor(Color.parseColor("#666666"));
		try {
			txtzjg.setText(String.valueOf(Integer.parseInt(edtsl.getText().toString())*Float.parseFloat(txtqtbjg.getText().toString())));
			strxdtcjg=txtqtbjg.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		xzkc=2;
		
	}
	
	/**
	 * Same pattern again for the third row, and xzkc becomes 3.
	 */
	private void fun_selbyb()
	{
		lindjk.setBackgroundResource(R.drawable.btn_white);
		txtdjk.setTextColor(Color.parseColor("#666666"));
		txtdjkjg.setTextColor(Color.parseColor("#666666"));
		linqtb.setBackgroundResource(R.drawable.btn_white);
		txtqtb.setTextColor(Color.parseColor("#666666"));
		txtqtbjg.setTextColor(Color.parseColor("#666666"));
		linbyb.setBackgroundResource(R.drawable.btn_lan);
		txtbyb.setTextColor(Color.parseColor("#FFFFFF"));
		txtbybjg.setTextColor(Color.parseColor("#FFFFFF"));
		try {
			txtzjg.setText(String.valueOf(Integer.parseInt(edtsl.getText().toString())*Float.parseFloat(txtbybjg.getText().toString())));
			strxdtcjg=txtbybjg.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		xzkc=3;
	}

	public void fun_gm(View v)
	{
		try
		{
			// The quantity is parsed and range-checked before the selection is checked. An
			// out-of-range value is reset to "1" and nothing is sent.
			if(Integer.parseInt(edtsl.getText().toString())<1||Integer.parseInt(edtsl.getText().toString())>99)
			{
				Toast.makeText(this, "购买数量允许值在1-99之间", Toast.LENGTH_SHORT).show();
				edtsl.setText("1");
				return;
			}
			
			if(xzkc==1||xzkc==2||xzkc==3)
			{
				
			}else
			{
				Toast.makeText(this, "请先选择课程套餐", Toast.LENGTH_SHORT).show();
				return;
			}
			// The total is refreshed just before sending, so the screen shows quantity times the
			// selected price at the moment of the order.
			txtzjg.setText(String.valueOf(Integer.parseInt(edtsl.getText().toString())*Float.parseFloat(strxdtcjg)));
		}catch(Exception e)
		{
			Toast.makeText(this, "购买数量允许值在1-99之间", Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty or non-numeric quantity fails the parse above and stops here, as an out-of-range
		// one does.
		pd = ProgressDialog.show(ttkykcgmActivity.this, "", getString(R.string.jdttsyy)); 
		// Cancelling only closes the dialog. The worker thread keeps running, and a later reply
		// can still open the next screen.
		pd.setCancelable(true);
		new Thread(new Runnable()
		{
   		public void run()
   		{
   			
   			// r1 is the user id, and r2 and s3 are the two elements returned by fun_getR2. If a
   			// put throws, the object built so far is still sent.
   			JSONObject jsonobj=new JSONObject();
				try {
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para=httpHelper.fun_getR2();
					jsonobj.put("r2",para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("buy_changjing", strcjid);
					jsonobj.put("buy_keshi", xzkc);
					jsonobj.put("buy_shuliang", edtsl.getText().toString());
				} catch (Exception e3) {
					e3.printStackTrace();
				}
   			
				// This blocking request runs off the main thread. Its result decides between the
				// failure branch and handing the reply to handler.
				JSONObject resultJson=httpHelper.getttkyOneData(jsonobj.toString(), "", "member/order.php?action=goumai");
				
				// An empty or null reply is treated as a network failure. Looper.prepare lets
				// Toast run on this worker thread; the looper is quit before Looper.loop, so loop
				// returns at once and the finish() after it closes the screen.
				if(resultJson==null||resultJson.toString().equals(""))
				{
					Looper.prepare();
					Toast.makeText(ttkykcgmActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					ttkykcgmActivity.this.finish();
				}
				else
				{
					// what=2 is the only code handler acts on. msg.obj carries the reply JSON,
					// which handleMessage re-parses from its string form.
					Message msg = handler.obtainMessage();   
            msg.what=2;
            msg.obj=resultJson;
         
					Looper.prepare();
					handler.sendMessage(msg); 
					Looper.myLooper().quit();
					Looper.loop();
				}
   		}
		}).start();
	}

	/**
	 * Built in a field initializer with the no-argument Handler constructor, so it is bound to the
	 * looper of the thread that constructs the activity. Messages from the worker thread are
	 * therefore handled there, where the views and pd can be touched.
	 */
	private Handler handler = new Handler() {
  
    @Override  
    public void handleMessage(Message msg) {   
              
       switch(msg.what)
       {
       case 2:
      //更新ui  
      	pd.dismiss();
      	// A parse error or a missing key is silently swallowed. The dialog is already dismissed,
      	// so the user stays on the form and can retry.
      	try
      	{
      		JSONObject objresult=new JSONObject(msg.obj.toString());
      		
      		// On returnflag 200 the five strings under data are passed on and this screen
      		// finishes, so going back skips the form. Any other flag shows the server's err
      		// message instead.
      		if(objresult.getInt("returnflag")==200)
      		{
      			Intent inte=new Intent();
      			inte.setClass(ttkykcgmActivity.this, ttkyqrfkActivity.class);
      			inte.putExtra("dealid", objresult.getJSONObject("data").getString("dealid"));
      			inte.putExtra("orderid", objresult.getJSONObject("data").getString("orderid"));
      			inte.putExtra("bianhao", objresult.getJSONObject("data").getString("bianhao"));
      			inte.putExtra("payid", objresult.getJSONObject("data").getString("payid"));
      			inte.putExtra("money", objresult.getJSONObject("data").getString("money"));
      			startActivity(inte);
      			ttkykcgmActivity.this.finish();
      		}
      		else
      		{
      			Toast.makeText(ttkykcgmActivity.this,objresult.getString("err"), Toast.LENGTH_SHORT).show();
      		}	
      	}catch(Exception e)
      	{
      		
      	}

			}

		}
    };

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only typing the digits 1 and 2 recomputes the total, and always at the first package's
		// price, whichever package is selected.
		// Returning false lets the EditText still take the key.
		if(keyCode==KeyEvent.KEYCODE_1||keyCode==KeyEvent.KEYCODE_2)
		{
			try
			{
				txtzjg.setText(String.valueOf(Integer.parseInt(edtsl.getText().toString())*Float.parseFloat(txtdjkjg.getText().toString())));
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}
}
