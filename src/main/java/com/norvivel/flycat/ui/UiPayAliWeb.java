/*
 * Runs a payment through a web page inside a WebView and lets the user close the screen with a
 * result for the caller. onCreate builds the title bar with a right-side button, finds the views
 * and starts the spinning loading image, then reads the order values from the launching Intent and
 * loads a server URL built from them. The nested client keeps every navigation inside the WebView
 * and hides the spinner once a page finishes. initView has to run before initData, because the URL
 * load needs webView and the spinner must already be turning.
 */
package com.norvivel.flycat.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.norvivel.core.Constants;
import com.norvivel.core.util.Logger;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.model.User;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

/**
 * 支付宝网页支付界面
 * 
 */
public class UiPayAliWeb extends AbActivity implements View.OnClickListener {

	private ImageView webLoading;
	
	private WebView webView;
	private String orderId;
	private String amount;
	private String deposit;
	private String title;
	
	private Animation operatingAnim;
	
	/**
	 * 标题栏
	 */
	private AbTitleBar mAbTitleBar = null;
	
	
	/**
	 * Setup order matters: the title bar first, then the views and spinner, and only then the data
	 * and URL load that use them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.ui_win_guide_detail);
		iniTitle();
		initView();
		initData();
	}
	
	private void initView() {
		webLoading=(ImageView) findViewById(R.id.web_loading);
		webView = (WebView) findViewById(R.id.wg_detail_webview);
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.web_loading);
		// A linear interpolator keeps the spin at a constant speed; the spinner keeps turning
		// until the first onPageFinished.
		operatingAnim.setInterpolator(new LinearInterpolator()); 
		startRotate();
	}

	private void initData() {
		this.amount =  getIntent().getStringExtra("amount");
		this.deposit =  getIntent().getStringExtra("deposit");
		this.title =  getIntent().getStringExtra("title");
		this.orderId = getIntent().getStringExtra("orderId");
		
		initWebViewData();
	}
	
	private void initWebViewData(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		if(Constants.isLog) {
			// When Constants.isLog is true, the amount sent to the server is always "0.01",
			// whatever amount the Intent carried.
			this.amount =  "0.01";
		}
		Application myApplication = (Application) abApplication;
		User user=myApplication.getLoginInfo();
		
		try {
			// Appends &uid and &orderId, then &deposit only when deposit is non-null, then &amount
			// and the URL-encoded title. For example, orderId 42, no deposit, amount 10 and title
			// "a b" give ...&orderId=42&amount=10&title=a+b. A null title is encoded as the text
			// "null".
			String url=FConstants.getServerUrl("alipayWebStart")+"&uid="+user.getUid()+"&orderId="+this.orderId;
			url+=deposit==null?"":"&deposit="+deposit;
			url+="&amount="+this.amount+"&title="+URLEncoder.encode(String.valueOf(this.title), "UTF-8");
			Logger.i(url);
			webView.requestFocus();
			webView.loadUrl(url);
			webView.setWebViewClient(new client());
		} catch (Exception e) {
			// Any exception in the block is only logged, including one from user.getUid(). In that
			// case no page loads and the spinner keeps turning.
			Logger.e("URLEncoder.encode", e);
		}
	}
	
	private void startRotate(){
		webLoading.startAnimation(operatingAnim);
	}
	
	private void endRotate(){
		webLoading.clearAnimation();
		webLoading.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.saveBtn) {
			Intent it=new Intent();
			// The Intent is empty, so only the code UiPay.REQUEST_SAVE_OK tells the caller that
			// the button was pressed.
			this.setResult(UiPay.REQUEST_SAVE_OK,it);
			finish();
		}
	}
	
	private void iniTitle(){
		//获取标题栏对象
		mAbTitleBar=this.getTitleBar();
		//设置标题栏标题
		mAbTitleBar.setTitleText("支付宝支付");
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);
		mAbTitleBar.setLogoLine(R.drawable.line);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);
		mAbTitleBar.setTitleTextMargin(35, 0, 0, 0);
		mAbTitleBar.setTitleTextSize(18);
		
		final View rightView = mInflater.inflate(R.layout.tit_btn_ok, null);
		Button saveBtn = (Button)rightView.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        mAbTitleBar.addRightView(rightView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	class client extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.i("onPageStarted-->"+url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false makes the WebView load every link and redirect itself instead of
			// handing it to another app.
			return false;
		}

		/**
		 * endRotate runs on every finished page; after the first one it only hides a view that is
		 * already gone.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			//页面加载完成，停止加载动画
			endRotate();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
}
