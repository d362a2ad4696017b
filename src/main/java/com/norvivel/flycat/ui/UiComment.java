/*
 * Lets the user rate an order's delivery with two star ratings, and lists each merchant of the
 * order with a button that opens a merchant comment screen. The order comes in as the "order"
 * extra. initData builds the merchant rows from it, and runs again after a merchant comment
 * returns with that merchant marked. A service rating is sent on a new thread that stores the
 * response in result and posts a success or failure message to handler, which updates the screen.
 * Both the back key and the action bar back finish with RESULT_CODE_STEP_OK.
 */
package com.norvivel.flycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvivel.core.util.Logger;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.customView.SmartImageView;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;

/**
 * 所有商家评分界面
 */
public class UiComment extends BaseActivity implements View.OnClickListener {

	private static int HANDLER_SUBMIT_SUCC = 1;
	private static int HANDLER_SUBMIT_FAIL = 2;

	private RatingBar ratingBar1;
	private RatingBar ratingBar2;
	private Button serviceBtn;
	private LinearLayout merchantsLL;
	private Result result;
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_comment);

		// initView must run before initData, because initData uses serviceBtn and merchantsLL.
		order = (Order) getIntent().getExtras().get("order");
		initView();
		initData();
	}

	private void initData() {
		if (order.isServiceCommented()) {
			serviceBtn.setEnabled(false);
			serviceBtn.setText("已评价");
		} 
		// Old rows are removed first, so a second initData call from onActivityResult redraws the
		// list instead of adding duplicate rows.
		merchantsLL.removeAllViews();
		for (final Merchant m : order.getMerchants()) {
			View v = getLayoutInflater().inflate(R.layout.ui_comment_item, null);
			SmartImageView si = (SmartImageView) v
					.findViewById(R.id.merchant_icon);
			si.setImageUrl(FConstants.getServerUrl("orderIcon") + "&mid="
					+ m.getId());
			((TextView) v.findViewById(R.id.merchant_title)).setText(m.getName());
			Button btn = (Button) v.findViewById(R.id.btn_comment);
			// A merchant that is already commented gets a disabled button and no listener.
			if (m.isCommented()) {
				btn.setEnabled(false);
				btn.setText("已评价");
			} else {
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UIHelper.showCommentMerchant(UiComment.this, order, m);
						
					}
				});
			}
			merchantsLL.addView(v);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i("onActivityResult  resultCode:" + resultCode + " -->" + requestCode);
		if (requestCode == UIHelper.REQUEST_CODE_FOR_RESULT_COMMENT
				&& resultCode == FConstants.RESULT_CODE_STEP_OK) {
			// mid is -1 when the extra is missing, and then only merchants whose id is -1 are
			// marked.
			long mid = data.getLongExtra("mid", -1);
			for (Merchant m : order.getMerchants()) {
				if (m.getId() == mid) {
					m.setCommented(true);
				}
			}
			initData();
		} 
	}
	
	private void initView() {
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		ratingBar1 = (RatingBar) findViewById(R.id.raingbar1);
		ratingBar2 = (RatingBar) findViewById(R.id.raingbar2);
		serviceBtn = (Button) findViewById(R.id.btn_confirm);
		merchantsLL = (LinearLayout) findViewById(R.id.ll_merchants);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left) {
			Intent it = new Intent();
			setResult(FConstants.RESULT_CODE_STEP_OK, it);
			finish();
		} else if (v.getId() == R.id.btn_confirm) {
			final float rate1 = ratingBar1.getRating();
			// A rating of 0 means no star was chosen. Speed is checked before staff service, so
			// only one prompt shows at a time.
			if (rate1 == 0) {
				showToast("请先选择送货速度满意度");
			} else {
				final float rate2 = ratingBar2.getRating();
				if (rate2 == 0) {
					showToast("配送人员服务满意度");
				} else {
					showProgressDialog("正在提交");
					new Thread() {
						public void run() {
							try {
								// result is written on the worker thread and read in
								// handleMessage. If the call throws, result keeps its old value
								// and only the failure message is sent.
								result = ApiMgr.commentService(UiComment.this,
										rate1, rate2, order.getId(),
										abApplication.getLoginInfo());
								handler.sendEmptyMessage(HANDLER_SUBMIT_SUCC);
							} catch (Exception e) {
								handler.sendEmptyMessage(HANDLER_SUBMIT_FAIL);
							}
						};
					}.start();
				}
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeProgressDialog();
			if (msg.what == HANDLER_SUBMIT_SUCC) {
				// A response that is not OK shows the server's reason; the else branch below
				// covers calls that threw.
				if (result.OK()) {
					showToast("服务评价提交成功");
					serviceBtn.setEnabled(false);
					serviceBtn.setText("已评价");
				} else 
					showToast("评价提交失败，原因:" + result.getReason());
			} else {
				showToast("评价提交失败,请稍后再试");
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			setResult(FConstants.RESULT_CODE_STEP_OK, it);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
