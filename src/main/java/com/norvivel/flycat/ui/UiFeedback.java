/*
 * Screen where the user picks a feedback type, types a message and an optional email, then submits
 * it to the feedback endpoint. The type button opens a single-choice dialog built from
 * FConstants.FEEDBACK_TYPE, and its label becomes the selected type. The send button validates the
 * input, shows a progress dialog and runs NetUtil.feedback on a worker thread. The worker reports
 * back through the UI-thread handler using one of three message codes, and httpReturn carries the
 * server reply between the two threads.
 */
package com.norvivel.flycat.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.norvivel.core.exception.NoNetworkAvailableRE;
import com.norvivel.core.exception.RestNoAvailableRE;
import com.norvivel.core.util.AppUtil;
import com.norvivel.core.util.CollectionUtils;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.NetUtil;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能： 反馈页面的类
 */
public class UiFeedback extends AbActivity implements
		View.OnClickListener {
    
    /**
     * Copied from the type button's label when sending or when building the dialog rows; still
     * equal to the placeholder text if no type was chosen.
     */
    private String type;
    private String msgStr;
    private String login;
    private String name;
    private ImageButton titBack ;
    private Long userId;
    private EditText content,email;
    private Button typbtn;
    private TextView title;
    /**
     * Message codes the worker sends and the handler branches on; the three values must stay
     * distinct.
     */
    private static int  HANDLER_LATEST_SUCC = 0;
    private static int  HANDLER_LATEST_FAIL = 1;
    private static int  HANDLER_FAIL_NETWORK = 2;
    /**
     * Written by the worker just before it sends HANDLER_LATEST_SUCC, so the handler reads the
     * reply from the same send.
     */
    private String httpReturn;
    /**
     * Created on first use and reused for later sends.
     */
    private ProgressDialog  progressDialog = null ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setAbContentView(R.layout.ui_feedback);
		//定制自己的标题样式
		iniTitle();
		
		userId = (Long)AppUtil.getPreference(this, "user.uid", "L");
		login = (String) AppUtil.getPreference(this, "user.username", "S"); 
		// 绑定类型按钮
        typbtn = (Button) findViewById(R.id.fb_typbtn);
        typbtn.setOnClickListener(this);
        
        content = (EditText) findViewById( R.id.feedback_content);
        email = (EditText) findViewById( R.id.feedback_email);
        // 发送反馈
        findViewById( R.id.feedback_btn).setOnClickListener(this);
        
	}
	
	private void iniTitle()
	{
		mAbTitleBar =  this.getTitleBar();
		mAbTitleBar.setTitleText("应用反馈");
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);
		mAbTitleBar.setLogoLine(R.drawable.line);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);
		mAbTitleBar.setTitleTextMargin(35, 0, 0, 0);
		mAbTitleBar.setTitleTextSize(18);
	}
	
	/**
	 * The progress dialog is shown before the thread starts, and every path in run() sends one
	 * message, so the handler can dismiss it whether the call succeeds or throws.
	 */
	public void sendFeedback() {
		startProgress(); 
		
		new Thread() {
			public void run() {		
					try {
						UiFeedback.this.httpReturn = NetUtil.feedback(UiFeedback.this, UiFeedback.this.msgStr, UiFeedback.this.email.getText().toString(), FConstants.FB_URL, UiFeedback.this.type, UiFeedback.this.login , UiFeedback.this.login);
						Logger.i("sendFeedback ->page:"+String.valueOf(email));
						
						handler.sendEmptyMessage(HANDLER_LATEST_SUCC);
						
					} catch (NoNetworkAvailableRE e) {
						Logger.e("[UiMain] -> loadTuanList ："+ "NoNetworkAvailableRE "+e.getMessage());
						//若加载失败,发送的消息		
						handler.sendEmptyMessage(HANDLER_FAIL_NETWORK);
						
					} catch (RestNoAvailableRE e) {
						Logger.e("[UiMain] -> loadTuanList ："+ "RestNoAvailableRE "+e.getMessage());
						//若加载失败，发送的消息		
						handler.sendEmptyMessage(HANDLER_LATEST_FAIL);
						
					} catch (Exception e) {
						Logger.e("[UiMain] -> loadTuanList ："+ "Exception "+e.getMessage());
						//若加载失败,发送的消息		
						handler.sendEmptyMessage(HANDLER_LATEST_FAIL);
					}
				
			}
		}.start();
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure. For example, if the type is still
	 * the placeholder, only the type toast appears, even when the content is also blank. The
	 * return keeps a send click from reaching the type-button check.
	 */
	public void onClick(View v) {
		if( v.getId()==R.id.feedback_btn ) { 
			this.type = this.typbtn.getText().toString();
			this.msgStr = ((TextView)findViewById(R.id.feedback_content)).getText().toString();
			
			if ("选择反馈类型".equals(this.type))
			{
				AppUtil.showToast(this,"请先选择反馈类型，谢谢", true);
			}
			else if(StrUtil.isBlank(this.msgStr))
			{
				AppUtil.showToast(this,"输入内容长度有误,请确认", true);
			}
			else if (!NetUtil.isNetworkAvailable(this)) {
				AppUtil.showToast(this,"无法连接网络，请检查网络配置", true);
			} else {
				sendFeedback();
			}
			return;
		}
		if(v.getId()==R.id.fb_typbtn)
		{
			chooseType();
		}
	}//onClick
	
	/**
	 * Builds one row per feedback type under the keys "name" and "img", matching the from-array in
	 * chooseType. If the button shows the second type, only that row gets the t_checked image and
	 * every other row gets nothing.
	 */
	public List<Map<String, Object>> conveTypeListView() {
		this.type = this.typbtn.getText().toString();		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); 
		for(String s:FConstants.FEEDBACK_TYPE)
		{
        	Map<String, Object> map = new HashMap<String, Object>();
        	map.put("name", s);   	
			if(s.equals(this.type))
			{
				map.put("img", R.drawable.t_checked);
			}
			else
			{
				map.put("img", R.drawable.nothing);
			}
			list.add(map);
			
		}
		
		return list;
	}

	private void chooseType() {
		SimpleAdapter adapterSources = new SimpleAdapter(this,conveTypeListView(), R.layout.dialog_popup,new String[] { "name", "img" }, new int[] { R.id.d_txtItem, R.id.d_img });
		AlertDialog dialog =  new AlertDialog.Builder(this)
		.setTitle("选择反馈类型")
		.setSingleChoiceItems(adapterSources, CollectionUtils.getPosition(FConstants.FEEDBACK_TYPE, this.type), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int item) {
			
				dialog.dismiss();
				// The row index maps straight back to FEEDBACK_TYPE because the rows were built
				// from it in the same order.
				String wt = FConstants.FEEDBACK_TYPE.get(item);	
				UiFeedback.this.typbtn.setText(wt);
			}		
		})
		.create();
		dialog.show();
	}
	
	// 定义Handler
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//若自己发送消息，加载成功
			if(msg.what == HANDLER_LATEST_SUCC){
				
				// Only the exact reply "success" counts as delivered; a null or any other text
				// shows the failure toast.
				if(UiFeedback.this.httpReturn!= null && UiFeedback.this.httpReturn.equals("success"))
				{
					AppUtil.showToast(UiFeedback.this,"谢谢，内容已经成功发送，3秒后自动返回！", true);
					
					// The 3000 ms delay matches the three seconds promised in the toast before the
					// screen closes.
					new Handler().postDelayed(new Runnable(){   
						public void run() {   
							UiFeedback.this.finish();
						}   
						}, 3000); 
				} 
				else
				{
					AppUtil.showToast(UiFeedback.this,"抱歉，内容已经失败，请再次尝试", true);
				}
				
				endProgress();
				//若自己发送消息，加载失败
			}else if (msg.what == HANDLER_FAIL_NETWORK){
				Toast.makeText(UiFeedback.this, "数据加载失败，原因为无法连接网络。", 
						Toast.LENGTH_LONG).show();
				endProgress();
			}
			else if(msg.what == HANDLER_LATEST_FAIL){	
				Toast.makeText(UiFeedback.this, "数据加载失败，原因为服务端故障。", 
						Toast.LENGTH_LONG).show();
				endProgress();
			}
		}
	};
	
	private void startProgress() {
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);			
		}
		progressDialog.setMessage("正在载入数据....");
		progressDialog.show();		
	}
		
	/**
	 * Does nothing if the progress dialog was never created.
	 */
	public void endProgress(){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
 
	// 不创建任何菜单项，以免妨碍用户
	public boolean onCreateOptionsMenu(Menu menu) { 
		
		return true;
		
	}
//	 返回此份ui的名称
	public String getUI(){
		
			return "UiFeedback";
		}	


//	 友盟统计
	@Override
	public void onResume(){
		// The analytics agent's onResume here is paired with its onPause below for each visible
		// period of the screen.
		super.onResume();
		MobclickAgent.onResume(this);
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}




}
