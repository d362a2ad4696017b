/*
 * Collects a star score and free text for one merchant of an order and sends them on a worker
 * thread. The order and the merchant come from intent extras. On submit, an Mcomment is built from
 * the order id, the rating, the text and the merchant id, and the handler shows the outcome. On
 * success the merchant's id goes back as "mid" with RESULT_CODE_STEP_OK, and the list screen uses
 * it to mark that merchant.
 */
package com.norvivel.flycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvivel.core.util.Logger;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.model.Mcomment;
import com.norvivel.flycat.model.Merchant;
import com.norvivel.flycat.model.Order;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.service.ApiMgr;

public class UiCommentMerchant extends BaseActivity implements
		View.OnClickListener {

	private static int HANDLER_SUBMIT_SUCC = 1;
	private static int HANDLER_SUBMIT_FAIL = 2;

	private RatingBar ratingBar;
	private EditText editText;
	private Result result;
	private Order order;
	private Merchant merchant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_comment_merchant);
		order = (Order) getIntent().getExtras().get("order");
		merchant = (Merchant) getIntent().getExtras().get("merchant");
		initView();
		initData();
	}

	private void initData() {
	}

	protected void setOk() {
		for (Merchant m : order.getMerchants()) {
			// Matching uses Merchant's equals, and only the order object held by this activity is
			// changed.
			if (m.equals(merchant)) {
				m.setCommented(true);
			}
		}
	}

	private void initView() {
		((TextView)findViewById(R.id._title)).setText("评价 - " + merchant.getName());
		editText = (EditText) findViewById(R.id.comment_content);
		findViewById(R.id.actionbar_left).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		ratingBar = (RatingBar) findViewById(R.id.raingbar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar,
					float rating, boolean fromUser) {
				Logger.i("rating->" + rating);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left) {
			finish();
		} else if (v.getId() == R.id.btn_confirm) {
			float rate = ratingBar.getRating();
			// Zero means no star was chosen; the text may be empty.
			if (rate == 0) {
				showToast("请先选择总体评价");
			} else {
				showProgressDialog("正在提交");
				final Mcomment comment = new Mcomment();
				comment.setOrderId(order.getId());
				comment.setScore(rate);
				comment.setContent(editText.getText().toString());
				comment.setMid(merchant.getId());
				new Thread() {
					public void run() {
						try {
							// result is set on the worker thread before the success message is
							// posted; after an exception it keeps its old value.
							result = ApiMgr.commentMerchant(
									UiCommentMerchant.this, comment,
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeProgressDialog();
			if (msg.what == HANDLER_SUBMIT_SUCC) {
				if (result.OK()) {
					showToast("评价提交成功, 恭喜您获得积分5+,再下一次打开小喵的时候，会显示在您的账号中哟");
					// 延迟一秒后返回已评价的商家id
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent it = new Intent();
							// The caller matches mid against the ids of its own merchants.
							it.putExtra("mid", merchant.getId());
							setResult(FConstants.RESULT_CODE_STEP_OK, it);
							finish();
						}
					}, 1000);
				} else {
					showToast("评价提交失败，原因:" + result.getReason());
				}
			} else {
				showToast("评价提交失败,请稍后再试");
			}
		}
	};
}
