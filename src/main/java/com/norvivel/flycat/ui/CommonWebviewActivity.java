/*
 * Shows one web page whose URL and title arrive as the intent extras "comUrl" and "comTitle", with
 * a loading image that spins until the WebViewClient reports the page finished. onCreate runs
 * initView, initData and iniTitle in that order: initData loads into the WebView that initView
 * looked up, and iniTitle reads the title that initData stored. When the application's city is
 * "贵阳市", three text views are shown instead and the animation is never started, though the URL is
 * still loaded.
 */
package com.norvivel.flycat.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能: 通用的页面查看，通过url加载页面的详细内容
 */
public class CommonWebviewActivity extends AbActivity implements View.OnClickListener {
	//标题栏
	private AbTitleBar mAbTitleBar = null;
	private WebView webView;
	private ImageView webLoading;
	public String comUrl;
	private Animation operatingAnim;
	public String comTitle;
	private Application myApplication;
	private TextView tv_setps;
	private TextView tv_settitle;
	private TextView tv_settime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.ui_common_web_view);
		// Must be assigned before initView, which asks it for the current city.
		myApplication = (Application)this.abApplication;
        initView();
        initData();
        iniTitle();
	}

	private void initView(){
		webLoading = (ImageView) findViewById(R.id.web_loading);
		webView = (WebView) findViewById(R.id.com_detail_webview);
		
		tv_setps = (TextView) findViewById(R.id.tv_setps);
		tv_settitle = (TextView) findViewById(R.id.tv_settitle);
		tv_settime = (TextView) findViewById(R.id.tv_settime);
		// In the 贵阳市 branch the image and WebView keep whatever visibility the layout gives them,
		// so endRotate later only hides the image.
		if (myApplication.getCity().equals("贵阳市")) {
			tv_setps.setVisibility(View.VISIBLE);
			tv_settitle.setVisibility(View.VISIBLE);
			tv_settime.setVisibility(View.VISIBLE);
		} else {
			webLoading.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
			operatingAnim = AnimationUtils.loadAnimation(this, R.anim.web_loading);
			// A linear interpolator keeps the animation at constant speed instead of easing at the
			// ends of each cycle.
			operatingAnim.setInterpolator(new LinearInterpolator());  
			startRotate();  
		}
	}
	
	private void initData(){
		comTitle = getIntent().getStringExtra("comTitle");
		comUrl = getIntent().getStringExtra("comUrl");
		initWebViewData();
	}
	
    @SuppressLint("SetJavaScriptEnabled") 
	private void initWebViewData() { 
    	WebSettings webSettings = webView.getSettings();
    	// JavaScript is enabled for whatever page comUrl points to, which is why the lint warning
    	// is suppressed on this method.
    	webSettings.setJavaScriptEnabled(true); 
    	webSettings.setSupportZoom(true); 
    	webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置 缓存模式   
		webView.requestFocus();
    	webView.loadUrl(comUrl);
    	webView.setWebViewClient(new client());
    } 

	@Override
	public void onClick(View v) {
	}
    
	private void startRotate() {  
		webLoading.startAnimation(operatingAnim);  
	}  
	
	private void endRotate(){
		webLoading.clearAnimation();
		webLoading.setVisibility(View.GONE);
	}
	
	class client extends WebViewClient { 

	    @Override 
        public void onPageStarted(WebView view, String url, Bitmap favicon) { 
            super.onPageStarted(view, url, favicon); 
        } 

        @Override 
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
       	    // Returning false lets this WebView load clicked links itself instead of handing them
       	    // to another app.
       	    return false; 
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	 // Runs for each finished page load, so the first one clears the animation and later
        	 // ones just hide the image again.
        	 endRotate();
            super.onPageFinished(view, url);
        }  
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
                super.onReceivedError(view, errorCode, description, failingUrl); 
            } 
	} 

	private void iniTitle(){
		mAbTitleBar = this.getTitleBar();
		// A blank comTitle falls back to "详细".
		mAbTitleBar.setTitleText(StrUtil.isBlank(comTitle)?"详细":comTitle);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER_HORIZONTAL, Gravity.CENTER);
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);
		mAbTitleBar.setLogoLine(R.drawable.line);
		mAbTitleBar.setGravity(Gravity.CENTER);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);
		View rightViewTransparent = mInflater.inflate(R.layout.tit_transparent, null);
		mAbTitleBar.addRightView(rightViewTransparent);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so Umeng analytics can measure time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
