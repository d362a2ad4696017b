/*
 * Lets a user reset a forgotten password by phone: one button requests an SMS verification code,
 * and the other validates the form and submits the new password. Both buttons run their network
 * call in an AbThread worker's get() and handle the reply in update(), passing it through the
 * fields result and respLogon. A successful code request disables the code button and starts a
 * 60-second countdown, driven by a Handler that re-posts runnable once a second; onDestroy removes
 * any pending tick. A successful reset stores the new login, closes this screen and the login
 * screen, and switches the tab host to tab 3.
 */
package com.norvivel.flycat.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.activity.AbActivity;
import com.ab.activity.AppManager;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbThread;
import com.ab.util.AbStrUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.TabHostActivity;
import com.norvivel.flycat.model.RespLogon;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.ui.UiMe;
import com.umeng.analytics.MobclickAgent;

/**
 * 忘记密码界面
 */

public class FindpwdActivity extends AbActivity implements View.OnClickListener {
	private  AbTitleBar mAbTitleBar = null;
	private Application myApplication;
	/**
	 * Written by the worker thread in the code request's get() and read later in update(); an
	 * exception in get() is turned into an error Result, so update() shows its message as the
	 * failure reason.
	 */
	private Result result=null;
	/**
	 * Same hand-off as result, but for the password reset reply.
	 */
	private RespLogon respLogon=null;
	private Button btnFindPwd;
	private Button btnValidatecode;//获取验证码按钮
	
	private EditText phoneNumber;//输入手机号码编辑框
	private EditText validateCode;//输入验证码编辑框
	private EditText userPassWord;//密码编辑框
	private EditText userPassWordConfirm;//确认密码编辑框
	

	/**
	 * Seconds left in the countdown; startDJS sets it back to 60 before each run.
	 */
	int sec=60;
	Handler handler = new Handler();
    /**
     * Each tick decrements sec before showing it, so the first tick shows 59 and a later tick
     * shows 0. When sec reaches -1, 61 ticks after startDJS, the button text is restored, the
     * button is re-enabled and no further tick is posted.
     */
    Runnable runnable = new Runnable() {    
        @Override     
        public void run() {     
            //handler自带方法实现定时器     
        	sec--;
            if(sec<0){
            	btnValidatecode.setText("获取验证码");
            	btnValidatecode.setEnabled(true);
            	// Drops any copy of runnable still queued; the else branch below is the only place
            	// that re-posts it.
            	handler.removeCallbacks(runnable); 
            }else{
            	btnValidatecode.setText("("+sec+"s)后再获取");
            	handler.postDelayed(this, 1000);
            }
        }     
    };    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.ui_find_pwd);
		myApplication = Application.getInstance();
		//设置标题
		initTitle();
		//初始化组件
		initView();
	}
	
	private void initView(){
		btnFindPwd = (Button) findViewById(R.id.btnFindPwd);
		btnFindPwd.setOnClickListener(frameFindPwdBtnClick(btnFindPwd));
		
		btnValidatecode = (Button) findViewById(R.id.btnValidatecode);
		btnValidatecode.setOnClickListener(frameValidatecodeBtnClick(btnValidatecode));	
		
		phoneNumber=(EditText) findViewById(R.id.phoneNumber);
		validateCode=(EditText) findViewById(R.id.validateCode);
		userPassWord=(EditText) findViewById(R.id.userPassWord);
		userPassWordConfirm=(EditText) findViewById(R.id.userPassWordConfirm);
		
	}
	
	/**
	 * The View argument is not used. The listener requires a non-empty phone number before it
	 * starts the request; otherwise it shows a toast and moves focus to the phone field.
	 */
	private View.OnClickListener frameValidatecodeBtnClick(View v) {
        return new View.OnClickListener() {
        	 public void onClick(View v) {
        		 // Read on the UI thread and captured as final, so the worker's get() uses the
        		 // number as it was at click time.
        		 final String pn_str=phoneNumber.getText().toString();
        		 
        		 if (TextUtils.isEmpty(pn_str)) {
                     showToast(R.string.error_phone);
                     phoneNumber.setFocusable(true);
                     phoneNumber.requestFocus();
                 }else{
                	 showProgressDialog();
                	 //开启一个子线程
                     AbThread mAbTaskThread = new AbThread();
                     final AbTaskItem item = new AbTaskItem();
                     // 在get方法中获取数据，在 update方法中更新我们的UI.
                     item.listener = new AbTaskListener() {
                         @Override
                         public void update() {
                           removeProgressDialog();
                           if(result==null){
                          	  showToast("获取验证码失败");
                          	 
                            }else if(result.OK()){
                            	// Tags the phone field with "success" once a code has been sent.
                            	phoneNumber.setTag("success");
                            	showToast("获取成功，请留意短信息。");
                          	    // Stays disabled until the countdown's last tick re-enables it, so
                          	    // a second request can't start during the 60 seconds.
                          	    btnValidatecode.setEnabled(false);                   	
                          	    //开启读秒
                          	    startDJS();
                            }else{
                          	   showToast("获取验证码失败，原因："+result.getReason());                          	  
                            }
                         }
                         @Override
                         public void get() {
                     	    try {
                     		    result=ApiMgr.getVerifyCode(FindpwdActivity.this,pn_str,"phoneFindPass");
                     		} catch (Exception e){
                     		    //如果失败，返回错误结果。
                     		    result=new Result("error",e.getMessage());
                     		} 
                         }
                     };
                     // 启动子线程一定要调用这句话。
                     mAbTaskThread.execute(item);
                 }
        	 }
        };
	}
	
	//开启读秒
	private void startDJS(){
		// Resetting here makes every countdown start from 60, even though the previous one ended
		// with sec at -1.
		sec=60;
		handler.postDelayed(runnable, 1000);    
	}
	
	/**
	 * The checks run in order and stop at the first failure, which shows a toast and focuses that
	 * field: phone, code, password not empty, password length, confirmation not empty, and
	 * confirmation equal to the password. The length test accepts 6 to 15 because 16 is rejected
	 * by the >= check; a 5-character password fails the minimum, and a 16-character one fails the
	 * maximum.
	 */
	private View.OnClickListener frameFindPwdBtnClick(View v) {
        return new View.OnClickListener() {
        	 public void onClick(View v) {
        		 final String pn_str=phoneNumber.getText().toString();
        		 final String vc_str=validateCode.getText().toString();
        		 final String ps_str=userPassWord.getText().toString();
        		 final String psc_str=userPassWordConfirm.getText().toString();
        		 
        		 if (TextUtils.isEmpty(pn_str)) {
                     showToast(R.string.error_phone);
                     phoneNumber.setFocusable(true);
                     phoneNumber.requestFocus();
                 } else if (TextUtils.isEmpty(vc_str)) {
                     showToast(R.string.error_vcode);
                     validateCode.setFocusable(true);
                     validateCode.requestFocus();
                 } else if (TextUtils.isEmpty(ps_str)) {
                     showToast(R.string.error_pwd);
                     userPassWord.setFocusable(true);
                     userPassWord.requestFocus();
                 } else if (AbStrUtil.strLength(ps_str) < 6) {
                     showToast(R.string.error_pwd_lengthMin);
                     userPassWord.setFocusable(true);
                     userPassWord.requestFocus();
                 } else if (AbStrUtil.strLength(ps_str) >= 16) {
                     showToast(R.string.error_pwd_lengthMax);
                     userPassWord.setFocusable(true);
                     userPassWord.requestFocus();
                 } else if (TextUtils.isEmpty(psc_str)) {
                     showToast(R.string.error_pwdc);
                     userPassWordConfirm.setFocusable(true);
                     userPassWordConfirm.requestFocus();
                 }  else if (!TextUtils.equals(ps_str,psc_str)) {
                     showToast(R.string.error_pwdInconsistency);
                     userPassWordConfirm.setFocusable(true);
                     userPassWordConfirm.requestFocus();
                 }else{                	 
		        	 // The dialog shown here is removed at the start of update(), on both the
		        	 // success and the failure branch.
		        	 showProgressDialog();
		        	 //开启一个子线程
		             AbThread mAbTaskThread = new AbThread();
		             final AbTaskItem item = new AbTaskItem();
		             // 在get方法中获取数据，在 update方法中更新我们的UI.
		             item.listener = new AbTaskListener() {
		                 @Override
		                 public void update() {
		                   removeProgressDialog();
		                   // On failure, including a RespLogon("error", message) built from an
		                   // exception in get(), only the reason is shown and the form stays open
		                   // for another try.
		                   if(respLogon.OK()){
		                	   //更新保存本地的值。
	                      	    myApplication.saveLoginInfo(new User(respLogon.getUser().getId(), pn_str,ps_str,respLogon.getToken()));	
	                      	    //清理通过我管理的Activity
	                      		AppManager.getAppManager().finishActivity();
	                      		// Both finishActivity calls go through AppManager; this one names
	                      		// LoginActivity so the login form that led here is closed too.
	                      		AppManager.getAppManager().finishActivity(LoginActivity.class);
	                      		//修改密码后跳到我界面
	                      		TabHostActivity.mTabHost.setCurrentTab(3);
	                      		// UiMe.loginUserName is a static view, so it is set directly to
	                      		// the phone number used for the reset.
	                      		UiMe.loginUserName.setText(pn_str);//修改我界面右上角手机号码显示
	                      		
	                      		showToast("修改密码成功.");
		                    }else{
		                  	   showToast(respLogon.getReason());
		                    }
		                 }
		                 @Override
		                 public void get() {
		             	    try {
		             	    	//实例接口返回参数
		             	    	respLogon=ApiMgr.uptUserPass(FindpwdActivity.this,pn_str,ps_str,vc_str);
		                 	} catch (Exception e){
		                 	    //如果失败，返回错误结果。
		                 		respLogon=new RespLogon("error",e.getMessage());
		                 	} 
		                 }
		             };
		             // 启动子线程一定要调用这句话。
		             mAbTaskThread.execute(item);
                 }
			}
        };  
	}
	
	
	//标题点击事件处理
		@Override
		public void onClick(View v) {
			
		}
		
		/**
		 * 初始化标题栏
		 */
		private void initTitle(){
			// The title bar setup matches LoginActivity: a centred title, the back logo on the
			// left and a transparent placeholder on the right.
			mAbTitleBar=this.getTitleBar();
			
			mAbTitleBar.setTitleText("忘记密码");
			mAbTitleBar.setTitleBarGravity(Gravity.CENTER_HORIZONTAL, Gravity.CENTER);
			mAbTitleBar.setLogo(R.drawable.tab_bar_back);
			mAbTitleBar.setLogoLine(R.drawable.line);
			mAbTitleBar.setGravity(Gravity.CENTER);
			mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);
			
			View rightViewTransparent = mInflater.inflate(R.layout.tit_transparent, null);
			mAbTitleBar.addRightView(rightViewTransparent);	//右侧添加透明占位布局
		}

		@Override
		public void onResume() {
		    super.onResume();
		    // Starts page analytics for this screen; onPause below closes the matching session.
		    MobclickAgent.onResume(this);          //统计页面
		}
		@Override
		public void onPause() {
		      super.onPause();
		      MobclickAgent.onPause(this);
		}
		@Override
		protected void onDestroy() {
		      // Removing the runnable before the activity is destroyed stops a queued tick from
		      // changing btnValidatecode afterwards.
		      handler.removeCallbacks(runnable);
		      super.onDestroy();
		}


		
}
