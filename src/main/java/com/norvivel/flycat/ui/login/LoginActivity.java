/*
 * Login screen: validates the username and password, calls ApiMgr.loginVerify in an AbThread
 * worker, and on success stores the login, may offer to share a link, switches the tab host to tab
 * 3 and logs an analytics event. At creation it fills in remembered credentials. Unless the stored
 * open-city value is the string "null", it also fetches that city's switch state through
 * ApiMgr.hbPd and saves it. That saved open flag later decides whether the share dialog appears
 * after login. The name field's watcher shows the clear button only while the trimmed text is not
 * empty.
 */
package com.norvivel.flycat.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.ab.activity.AbActivity;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbThread;
import com.ab.util.AbStrUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.Maps;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.TabHostActivity;
import com.norvivel.flycat.model.HbOpen;
import com.norvivel.flycat.model.RespLogon;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.ui.UiMe;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class LoginActivity extends AbActivity implements View.OnClickListener {

	private AbTitleBar mAbTitleBar = null;
	private Application myApplication;
	private Button loginBtn;//登录按钮
	private TextView registerBtn;//注册按钮
	private TextView findPwdBtn;//忘记密码按钮
	private ImageButton clearName;
	private ImageButton clearPass;
	
	private EditText userName;//登录名编辑框
	private EditText userPass;//密码编辑框
	
	private RespLogon result;
	private HbOpen hbOpen;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置布局内容
		setAbContentView(R.layout.ui_login);
		// abApplication comes from AbActivity and is cast to this app's Application so its login
		// and share storage can be used.
		myApplication = (Application)abApplication;
		// 设置标题
		initTitle();	
		//初始化组件
		initView();
		//设置值
		initData();
		// 获取城市开关状态
		if (myApplication.getOpenCity().equals("null")) {
			// When no city value is stored as anything but "null", no request is made and the open
			// flag is saved as "false", so the share prompt after login is skipped.
			myApplication.saveOpen("false");
		} else {
			hbPd();
		}
	}
	// 获取城市开关状态
	private void hbPd() {
		// Exceptions in get() are swallowed and leave hbOpen as it was. update() saves only a
		// non-null, OK reply, so a failed request keeps the open flag saved earlier.
		AbThread mAbTaskThread = new AbThread();    
		final AbTaskItem item1=new AbTaskItem();
		// 在get方法中获取数据，在 update方法中更新UI
		item1.listener=new AbTaskListener() {
			@Override
            public void update() {
              if(hbOpen != null && hbOpen.OK()){
              	 myApplication.saveOpen(hbOpen.getOpen());
              }               	            
            }
            @Override
            public void get() {
                try {   
    				hbOpen=ApiMgr.hbPd(LoginActivity.this, myApplication.getOpenCity());
    			} catch (Exception e) {
    				
    			}
            }          
        };
        // 启动子线程一定要调用这句话。 
        mAbTaskThread.execute(item1);        
	}
	
	/**
	 * 初始化组件
	 */
	private void initView(){
		loginBtn = (Button) findViewById(R.id.loginBtn);
		registerBtn = (TextView) findViewById(R.id.registerBtn);
		findPwdBtn = (TextView) findViewById(R.id.findPwdBtn);
		userName = (EditText) findViewById(R.id.userName);
		userPass = (EditText) findViewById(R.id.userPass);
		clearName = (ImageButton) findViewById(R.id.clearName);
		clearPass = (ImageButton) findViewById(R.id.clearPwd);
		userName.addTextChangedListener(frameUserNameTextWatcher(userName));//登录名编辑框内容改变监听事件
		clearName.setOnClickListener(frameUserNameClick(userName));//清空用户名编辑框内容事件
		userPass.addTextChangedListener(frameUserPassTextWatcher(userPass));//密码编辑框内容改变监听事件
		clearPass.setOnClickListener(frameUserPassClick(userPass));//清空密码编辑框内容事件
		loginBtn.setOnClickListener(frameLoginBtnClick(loginBtn));//登录事件
		registerBtn.setOnClickListener(frameRegisterBtnClick(registerBtn));//注册跳转事件
		findPwdBtn.setOnClickListener(frameFindPwdBtnClick(findPwdBtn));//忘记密码跳转事件
	}
	
	private View.OnClickListener frameFindPwdBtnClick(View v) {
        return new View.OnClickListener() {
        	 public void onClick(View v) {
        		 UIHelper.showFindpwd(LoginActivity.this);
        	 }
        };
	}
	
	private View.OnClickListener frameRegisterBtnClick(View v) {
        return new View.OnClickListener() {
        	 public void onClick(View v) {
        		 UIHelper.showRegister(LoginActivity.this);
        	 }
        };
	}

	/**
	 * The name must be 3 to 16 long and the password 6 to 16, both bounds inclusive, since only >
	 * 16 is rejected. For example, a 16-character password passes here, while the reset form
	 * rejects it. The first failing check shows a toast and focuses that field.
	 */
	private View.OnClickListener frameLoginBtnClick(View v) {
        return new View.OnClickListener() {
        	 public void onClick(View v) {
        		 final String mStr_name=userName.getText().toString();
                 final String mStr_pass=userPass.getText().toString();
                 if (TextUtils.isEmpty(mStr_name)) {
                     showToast(R.string.error_name);
                     userName.setFocusable(true);
                     userName.requestFocus();
                 } else if (AbStrUtil.strLength(mStr_name) < 3) {
                     showToast(R.string.error_name_lengthMin);
                     userName.setFocusable(true);
                     userName.requestFocus();
                 } else if (AbStrUtil.strLength(mStr_name) > 16) {
                     showToast(R.string.error_name_lengthMax);
                     userName.setFocusable(true);
                     userName.requestFocus();
                 } else if (TextUtils.isEmpty(mStr_pass)) {
                     showToast(R.string.error_pwd);
                     userPass.setFocusable(true);
                     userPass.requestFocus();
                 } else if (AbStrUtil.strLength(mStr_pass) < 6) {
                     showToast(R.string.error_pwd_lengthMin);
                     userPass.setFocusable(true);
                     userPass.requestFocus();
                 } else if (AbStrUtil.strLength(mStr_pass) > 16) {
                     showToast(R.string.error_pwd_lengthMax);
                     userPass.setFocusable(true);
                     userPass.requestFocus();
                 } else {
                	 showProgressDialog();
                	 //开启一个子线程
                     AbThread mAbTaskThread = new AbThread();
                     final AbTaskItem item = new AbTaskItem();
                     // 在get方法中获取数据，在 update方法中更新我们的UI.
                     item.listener = new AbTaskListener() {
                         @Override
                         public void update() {
                        	 removeProgressDialog();
     	                   // Success needs both OK() and getVerify(); any other reply shows
     	                   // getMessage() as a toast and leaves the form open.
     	                   if (result.OK() && result.getVerify()) {          		   
     	                	   myApplication.saveLoginInfo(new User(result.getUser().getId(),
     	                			   mStr_name,mStr_pass,result.getToken()));
     	                	   // Without a share URL the screen closes at once. Otherwise the URL
     	                	   // is saved, and only when the open flag is "true" is the user asked
     	                	   // whether to share it.
     	                	   if (result.getShareUrl() == null) {
     	                		   finish();
     	                	   } else {
     	                		   myApplication.saveShareUrl(result.getShareUrl());
     	                		   if (myApplication.getOpen().equals("true")) {
	 	    	                	   // Both dialog buttons finish the activity, and confirming
	 	    	                	   // shares first. show() returns at once, so the tab switch
	 	    	                	   // below runs before the user answers.
	 	    	                	   new AlertDialog.Builder(LoginActivity.this)  
	 	    	                              .setTitle("分享红包")  
	 	    	                              .setMessage("确认分享红包给你的微信朋友吧？")  
	 	    	                              .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	 	    	                                  public void onClick(DialogInterface dialog, int which) {
	 	    	                                	  showShare(false, null, false, myApplication.getShareUrl());
	 	    	                                      finish();
	 	    	                                  }  
	 	    	                              })  
	 	    	                              .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	 	    	                                  public void onClick(DialogInterface arg0, int arg1) {  
	 	    	                                      finish();  
	 	    	                                  }  
	 	    	                              }).show();
     	                		   } else {
     	                			   finish();
     	                		   }
     	                		
     	                	}
	 	                	// The tab switch, the UiMe label and the analytics event are wrapped
	 	                	// so that an exception is only logged and does not end update() early.
	 	                	try {
	 	                		//登录完毕后直接跳到我界面
	 	                		TabHostActivity.mTabHost.setCurrentTab(3);
	 	                		
	 	                		UiMe.loginUserName.setText(mStr_name);//修改我界面右上角手机号码显示
	 	                		
	 	                		// Sends the "Login" event with the username as its only attribute
	 	                		// and 90 as the event value.
	 	                		Map<String, String> map = Maps.newLinkedHashMap();
					            map.put("user", mStr_name);
	 	                		MobclickAgent.onEventValue(LoginActivity.this , "Login",map,90);
							} catch (Exception e) {
								Logger.e("ok", e);
							}
     	                   } else {
     	                	  showToast(result.getMessage());
     	                  }	                  
                         }
                      @Override
                      public void get() {
                  	    try { 
                  	    	//result为公共变量，实例接口参数
                  	    	result=ApiMgr.loginVerify(
                  	    			LoginActivity.this,mStr_name,mStr_pass);
                      	    } catch (Exception e){
                      		//如果失败，返回错误结果。 	    		
                      		result=new RespLogon("error",e.getMessage());
                      	    } 
                      	}
                  	};
                  	// 启动子线程一定要调用这句话。
                  	mAbTaskThread.execute(item);	  	
                 }
        	 }
        };
	}
	
	//登录名编辑框内容改变事件处理
	private TextWatcher frameUserNameTextWatcher(View v){
        return new TextWatcher() {
              @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                  // Uses the trimmed text, so a name made only of spaces keeps the clear button
                  // hidden.
                  String str = userName.getText().toString().trim();//获得文本框中输入的值
                   int length = str.length();//获得字符串的长度
                   if (length > 0) {//判断长度是否大于0
                       clearName.setVisibility(View.VISIBLE);//设置删除按钮为可见
                     } else {
                       clearName.setVisibility(View.INVISIBLE);//设置删除按钮为不可见
                    }
               }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

             @Override
            public void afterTextChanged(Editable s) {

             }
        };			
	}
	//登录名编辑框清空事件处理
	private View.OnClickListener frameUserNameClick(View v) {
        return new View.OnClickListener() {
        	public void onClick(View v) {
        		// setText("") fires the watcher above, which then hides clearName.
        		userName.setText("");
        	}
        };	
	}
	
	//密码编辑框内容改变事件处理
	private TextWatcher frameUserPassTextWatcher(View v){
       		// All three callbacks are empty, so clearPass visibility is left as the layout sets
       		// it.
       		return new TextWatcher() {
            	@Override
            	public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            	}

            	@Override
            	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	}

            	@Override
            	public void afterTextChanged(Editable s) {
            	}
        };	
	}
	//密码编辑框清空事件处理
    private View.OnClickListener frameUserPassClick(View v) {
        return new View.OnClickListener() {
        	public void onClick(View v) {
        		// Empties the password field; no watcher reacts to it.
        		userPass.setText("");
        	}
        };	
	}
    //标题点击事件处理
	@Override
	public void onClick(View v) {
		
	}
	//初始化数据
	private void initData(){
		// If the stored login has remember-me set, both fields are filled from it; otherwise both
		// are cleared.
		User user= myApplication.getLoginInfo(); 
		
      	if (user.isRememberMe()) {
      		//登录名
      		userName.setText(user.getUsername());
			//密码
      		userPass.setText(user.getPass());
      	} else {
      		userName.setText("");
      		userPass.setText("");
      	}	
	}
	
	// 分享
	private void showShare(boolean silent, String platform,
			boolean captureView, String url) {
		// Builds a one-key share of the given URL with a fixed title, text and image. When
		// platform is null no platform is set, so the user picks one. The share opens as a dialog,
		// with SSO disabled during authorization.
		OnekeyShare oks = new OnekeyShare();

		// 设置分享内容
		oks.setTitle("飞猫派福利");
		oks.setText("飞猫土豪来了，我出钱你做主，想吃哪家任你选，送餐、送货、送到家。");
		oks.setUrl(url);
		oks.setSilent(silent);
		// 设置图像
		String img = "http://pic27.nipic.com/20130131/8936119_130804003316_2.jpg";
		oks.setImageUrl(img);
		// 设置分享界面主题
		oks.setTheme(OnekeyShareTheme.CLASSIC);

		// 指定分享平台
		if (platform != null) {
			// Only set when the caller names a platform; the login flow passes null.
			oks.setPlatform(platform);
		}

		// 启动编辑页面的模式
		oks.setDialogMode();
		// Makes the share authorize without single sign-on.
		oks.disableSSOWhenAuthorize();
		// 执行图文分享
		oks.show(this, myApplication);
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		mAbTitleBar = this.getTitleBar();

		mAbTitleBar.setTitleText("登录");
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER_HORIZONTAL, Gravity.CENTER);
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);
		mAbTitleBar.setLogoLine(R.drawable.line);
		mAbTitleBar.setGravity(Gravity.CENTER);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);
		View rightViewTransparent = mInflater.inflate(R.layout.tit_transparent,
				null);
		// Adds a transparent view on the right as a placeholder opposite the back logo.
		mAbTitleBar.addRightView(rightViewTransparent); // 右侧添加透明占位布局
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Page analytics for the login screen, paired with onPause.
	    MobclickAgent.onResume(this);          //统计登录界面
	}
	@Override
	public void onPause() {
	      super.onPause();
	      MobclickAgent.onPause(this);
	}

	
}
