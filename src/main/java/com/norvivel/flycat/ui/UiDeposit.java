/*
 * Shows the account balance from the server. onCreate sets up the login info and the back button,
 * then depositData checks the network, shows a progress dialog and queues one task. The task's
 * get() stores the response in respDeposit, and its update() shows the formatted balance or an
 * error toast.
 */
package com.norvivel.flycat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.NetUtil;
import com.norvivel.flycat.R;
import com.norvivel.flycat.model.RespDeposit;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.utils.FcatUtils;

public class UiDeposit extends BaseActivity implements View.OnClickListener {

	private RespDeposit respDeposit;

	/**
	 * One task item is reused, and each depositData call replaces its listener.
	 */
	final AbTaskItem item = new AbTaskItem();
	private AbTaskQueue mAbTaskQueue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_deposit);
		abApplication.initLoginInfo();
		initView();

		mAbTaskQueue = AbTaskQueue.getInstance();
		depositData();
	}

	private void depositData() {
		// With no network only a toast appears and no task is queued, so the balance text stays as
		// the layout set it.
		if (!NetUtil.isNetworkAvailable(this)) {
			showToast("当前网络不可用");
		} else {
			item.listener = new AbTaskListener() {
				@Override
				public void update() {
					// respDeposit is null when getDeposit threw or returned null.
					if (respDeposit == null) {
						showToast("获取数据失败");
						removeProgressDialog();
					} else {
						// When OK() is false the server's reason is shown and the balance text is
						// left unchanged.
						if (respDeposit.OK()) {
							((TextView) findViewById(R.id.showdep))
									.setText("余额: ￥ "
											+ FcatUtils.formatDd(respDeposit
													.getDeposit()));
						} else {
							showToast("获取数据出现异常:" + respDeposit.getReason());
						}
						removeProgressDialog();
					}
				}

				@Override
				public void get() {
					try {
						// After an exception respDeposit keeps its earlier value, which is null on
						// the first call.
						respDeposit = ApiMgr.getDeposit(UiDeposit.this);
					} catch (Exception e) {
						Logger.e("getIndexData error.", e);
					}
				}
			};
			showProgressDialog();
			mAbTaskQueue.execute(item);
		}
	}

	private void initView() {
		findViewById(R.id.actionbar_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left) {
			finish();
		}
	}
}
