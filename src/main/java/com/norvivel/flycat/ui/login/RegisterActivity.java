/*
 * Registers a user by phone number. The code button requests an SMS verification code and then
 * locks itself behind a countdown, while the register button checks every field before submitting.
 * Both requests run as AbThread task items: get() calls ApiMgr and stores the reply in a field
 * (result or respLogon), and update() reads that field to dismiss the progress dialog and react.
 * The countdown Runnable reposts itself through the shared Handler and is cancelled in onDestroy.
 * A successful registration opens LoginActivity, closes screens through AppManager, switches the
 * tab host and fills the login name.
 */
package com.norvivel.flycat.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ab.activity.AbActivity;
import com.ab.activity.AppManager;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbThread;
import com.ab.util.AbStrUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.norvivel.core.util.AppUtil;
import com.norvivel.core.util.Logger;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.TabHostActivity;
import com.norvivel.flycat.model.RespLogon;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.ui.UiMe;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends AbActivity implements View.OnClickListener{
	
	private Button registerBtn;
	private Button btnValidatecode;
	private EditText phoneNumber;
	private EditText validateCode;
	private EditText userPassWord;
	private EditText userPassWordConfirm;
	private Application myApplication;
	private AbTitleBar mAbTitleBar = null;
	
	private CheckBox agreeCB;

	private Result result = null;
	private RespLogon respLogon = null;
	
	/**
	 * Seconds left before another code can be requested. startDJS resets it to 60 and each
	 * runnable tick decrements it.
	 */
	int sec = 60;
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.ui_register);
		// 初始化Application
		myApplication = Application.getInstance();
		// Both init calls must follow setAbContentView, because initView looks up views inside the
		// ui_register layout.
		initTitle();
		initView();
	}
	
	private void initView(){
		this.registerBtn = (Button)this.findViewById(R.id.btnRegisterPhone);
		this.registerBtn.setOnClickListener(this.frameRegisterBtnClick(this.registerBtn));
		
		this.btnValidatecode = (Button) this.findViewById(R.id.btnValidatecode);
		this.btnValidatecode.setOnClickListener(this.frameValidatecodeBtnClick(this.btnValidatecode));
		
		this.phoneNumber = (EditText) this.findViewById(R.id.phoneNumber);
		this.validateCode = (EditText) this.findViewById(R.id.validateCode);
		this.userPassWord = (EditText) this.findViewById(R.id.userPassWord);
		this.userPassWordConfirm = (EditText) this.findViewById(R.id.userPassWordConfirm);
		this.agreeCB = (CheckBox) this.findViewById(R.id.agreement_cb);
		this.findViewById(R.id.play_agreement).setOnClickListener(this);
	}
	
	
	/**
	 * The only check before the request is that the phone field is non-empty. No format check is
	 * made here.
	 */
	private View.OnClickListener frameValidatecodeBtnClick(View v){
		return new View.OnClickListener() {//点击获取验证码按钮
			@Override
			
			public void onClick(View v) {		
				final String pn_str = phoneNumber.getText().toString();
				if(TextUtils.isEmpty(pn_str)){
					RegisterActivity.this.showToast(R.string.error_phone);
					phoneNumber.setFocusable(true);
					phoneNumber.requestFocus();
					return;
				}					
				
				showProgressDialog();
				
				AbThread mAbTaskThread = new AbThread();
				AbTaskItem item = new AbTaskItem();
				item.listener = new AbTaskListener() {
					@Override
					public void update() {
						removeProgressDialog();
						// result is null only if ApiMgr returned nothing. get() turns exceptions
						// into an error Result, so their message reaches the else branch as the
						// reason.
						if (result == null) {
							showToast("获取验证码失败");
						} else {							
							if (result.OK()) {
								phoneNumber.setTag("success");
								showToast("获取成功，请留意短信息。");
								// The button is disabled before the countdown starts, so it stays
								// unusable until the runnable re-enables it at the end.
								btnValidatecode.setEnabled(false);
								startDJS();
							} else {
								showToast("获取验证码失败，"+"原因："+result.getReason());
							}
						}
					}

					@Override
					public void get() {
						try {
							result = ApiMgr.getVerifyCode(RegisterActivity.this, pn_str,	"phoneRegister");
						} catch (Exception e) {
							// The exception message is kept as the reason, so update() can show it
							// in the failure toast.
							result = new Result("error", e.getMessage());
						}
					}
				};
				mAbTaskThread.execute(item);
			}	
			
		};
	}
	
	
	/**
	 * Each tick decrements sec and reposts itself one second later. The first tick shows "(59s)"
	 * and the sixtieth shows "(0s)". On the sixty-first tick sec becomes -1, so the text is
	 * restored, the button is re-enabled and reposting stops.
	 */
	Runnable runnable = new Runnable() { 
        @Override
        public void run() { 
        	sec --;
        	if( sec < 0){
        		RegisterActivity.this.btnValidatecode.setText("获取验证码");
        		RegisterActivity.this.btnValidatecode.setEnabled(true);
        		handler.removeCallbacks(runnable);  
        	}else{
        		RegisterActivity.this.btnValidatecode.setText("(" + sec +  "s)后再获取");
                handler.postDelayed(this, 1000);//每隔1s执行 
        	}
             
        } 
    }; 
	
    private void startDJS(){
		// Resetting sec here means every successful request restarts a full countdown. The first
		// tick fires one second after the post.
		sec = 60;
		handler.postDelayed(runnable, 1000);//每隔1s执行 
	}
		
	
	/**
	 * The checks run in on-screen order and stop at the first failure, with a toast and focus on
	 * the offending field.
	 */
	private View.OnClickListener frameRegisterBtnClick(View v){
		return new View.OnClickListener() {//点击注册按钮
			@Override
			
			public void onClick(View v) {		
				final String pn_str = phoneNumber.getText().toString();	
				final String vc_str = validateCode.getText().toString();
				final String ps_str = userPassWord.getText().toString();
				final String psc_str = userPassWordConfirm.getText().toString();
				
				if(TextUtils.isEmpty(pn_str)){
					RegisterActivity.this.showToast(R.string.error_phone);
					phoneNumber.setFocusable(true);
					phoneNumber.requestFocus();
					return;
				}	
				
				if(TextUtils.isEmpty(vc_str)){
					RegisterActivity.this.showToast(R.string.error_vcode);
					validateCode.setFocusable(true);
					validateCode.requestFocus();
					return;
				}				
				
				if(TextUtils.isEmpty(ps_str)){
					RegisterActivity.this.showToast(R.string.error_pwd);
					userPassWord.setFocusable(true);
					userPassWord.requestFocus();
					return;
				}
				
				// The AbStrUtil.strLength value must be from 6 to 15. A value of 5 fails here, 16
				// fails the next check, and 6 or 15 passes both.
				if(AbStrUtil.strLength(ps_str) < 6){
					RegisterActivity.this.showToast(R.string.error_pwd_lengthMin);
					userPassWord.setFocusable(true);
					userPassWord.requestFocus();
					return ;
				}
				
				if(AbStrUtil.strLength(ps_str) >= 16){
					RegisterActivity.this.showToast(R.string.error_pwd_lengthMax);
					userPassWord.setFocusable(true);
					userPassWord.requestFocus();
					return ;
				}
				if(TextUtils.isEmpty(psc_str)){
					RegisterActivity.this.showToast(R.string.error_pwdc);
					userPassWordConfirm.setFocusable(true);
					userPassWordConfirm.requestFocus();
					return;
				}
				if(!TextUtils.equals(ps_str, psc_str)){
					RegisterActivity.this.showToast(R.string.error_pwdInconsistency);
					userPassWordConfirm.setFocusable(true);
					userPassWordConfirm.requestFocus();
					return;
				}
				
				// The agreement checkbox is checked only after every field is valid, and its
				// message uses AppUtil's toast instead of the activity's.
				if(!agreeCB.isChecked()){
					AppUtil.showToast(RegisterActivity.this, "请先同意注册协议",true);
					return;
				}
				
				showProgressDialog();
				
				AbThread mAbTaskThread = new AbThread();
				AbTaskItem item = new AbTaskItem();
				item.listener = new AbTaskListener() {

					@Override
					public void update() {
						removeProgressDialog();
						// get() replaces exceptions with an error RespLogon, so a failed call
						// takes the else branch and shows the exception message.
						if (respLogon.OK()) {
							Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
							RegisterActivity.this.startActivity(intent);
							AppManager.getAppManager().finishActivity();
							AppManager.getAppManager().finishActivity(LoginActivity.class);
							// The tab switch on the static mTabHost is wrapped so that any
							// exception is only logged. The login-name update below still runs.
							try {
								TabHostActivity.mTabHost.setCurrentTab(3);
							} catch (Exception e) {
								Logger.e("TabHostActivity.mTabHost", e);
							}
							// The login name shown is the phone number, the same string passed
							// twice to ApiMgr.register.
							UiMe.loginUserName.setText(pn_str);
						} else {
							showToast(respLogon.getReason());// 注册失败
						}

					}

					@Override
					public void get() {
						try {
							respLogon = ApiMgr.register(RegisterActivity.this, pn_str, ps_str,
									pn_str, vc_str);
						} catch (Exception e) {
							respLogon = new RespLogon("error", e.getMessage());
						}
					}
				};
				mAbTaskThread.execute(item);
			}
			
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_agreement:
			// The agreement page is the server "web" URL with code=register_agreement appended,
			// opened with the given title.
			UIHelper.showWeb(this, FConstants.getServerUrl("web")
					+ "&code=register_agreement", "用户注册协议");
			break;

		default:
			break;
		}
		
	}
	//标题栏
	private void initTitle(){
		
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("注册");	
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER_HORIZONTAL,Gravity.CENTER);
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);
		mAbTitleBar.setLogoLine(R.drawable.line);	
		mAbTitleBar.setGravity(Gravity.CENTER);	
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);	
		
		View rightViewTransparent = mInflater.inflate(R.layout.tit_transparent, null);
		mAbTitleBar.addRightView(rightViewTransparent);		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics session calls are paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling pending ticks stops the countdown from touching btnValidatecode after the
		// activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
