/*
 * Shows the logged-in user's delivery addresses in a list, with a footer row that opens the editor
 * for a new address. onCreate reads the optional pick extras, sets up the title bar and list, then
 * queues a load task. That task's get() fetches the addresses into receiverList, and its update()
 * copies them into the adapter's backing list and refreshes the view. The same load is queued
 * again whenever a child screen returns RESULT_OK.
 */
package com.norvivel.flycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.ab.activity.AbActivity;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.titlebar.AbTitleBar;
import com.norvivel.core.util.Lists;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.R;
import com.norvivel.flycat.adapter.ListViewReceiverAdapter;
import com.norvivel.flycat.model.Receiver;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 地址管理界面
 * 
 * 
 */
public class ReceiverActivity extends AbActivity implements View.OnClickListener {
	private AbTitleBar mAbTitleBar = null;

	private ListView lvReceiver;
	/**
	 * The adapter keeps this list object, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<Receiver> lvReceiverData = Lists.newArrayList();
	private ListViewReceiverAdapter receiverAdapter;
	/**
	 * Nothing here changes this value, so every load asks for page 1 only.
	 */
	private int currentPage = 1;

	/**
	 * A failed fetch leaves this unchanged, so update() then shows the previous result, or an
	 * empty list on the first load.
	 */
	private List<Receiver> receiverList;
	private int index;
	private boolean isPick;
	/**
	 * Static, so the value is shared by all instances and outlives this activity; it changes only
	 * when the extra is present.
	 */
	public static Long selectRecId;
	private Application myApplication;
	/** 声明AbTaskQueue对象 */
    private AbTaskQueue mAbTaskQueue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.ui_receiver);
		myApplication = (Application) abApplication;
		
		//接收传值
		if(getIntent().hasExtra("isPick")){
			isPick=getIntent().getBooleanExtra("isPick", false);
		}
		if(getIntent().hasExtra("index")){
			// Without the extra, index keeps the field default 0.
			index=getIntent().getIntExtra("index", -1);
		}
		if(getIntent().hasExtra("selectRecId")){
			selectRecId=getIntent().getLongExtra("selectRecId", 1);
		}
		
		iniTitle();
		initView();
		initData();
	}
	//初始化组件
	private void initView() {
		mAbTaskQueue = AbTaskQueue.getInstance();
		lvReceiver = (ListView) findViewById(R.id.receiverListView);
		View lvAddressView = LayoutInflater.from(this).inflate(
				R.layout.ui_receiver_bottom, null);
		//增加新增的地址点击操作
		lvReceiver.addFooterView(lvAddressView, null, false);
		// Passing false for isSelectable keeps the footer out of item clicks, so only the listener
		// below handles taps on it.
		lvReceiver.setFooterDividersEnabled(false);
		lvAddressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh Receiver has a null id, which the editor treats as a new address.
				UIHelper.showReceiverEdit(ReceiverActivity.this, new Receiver());
			}
		});

		// 加入数据
		receiverAdapter = new ListViewReceiverAdapter(this, lvReceiverData,
				R.layout.ui_receiver_item,getIntent().hasExtra("source"),isPick,index);
		
		// 设置适配器
		lvReceiver.setAdapter(receiverAdapter);
	}

	//初始化收货地址数据
	private void initData() {
		//参数action = 1
		mAbTaskQueue.execute(bulidReceiverData(UIHelper.LISTVIEW_ACTION_INIT)); // 收货地址
	}

	private AbTaskItem bulidReceiverData(final int action) {
		// The dialog is shown as soon as the task is built, and update() removes it after the
		// fetch.
		showProgressDialog();
		AbTaskItem item = new AbTaskItem();

		item.listener = new AbTaskListener() {
			@Override
			public void update() {
				 removeProgressDialog();
				 // Clearing before adding means a reload replaces the list rather than appending
				 // duplicates.
				 lvReceiverData.clear();
				 if (receiverList != null) {
					lvReceiverData.addAll(receiverList);
				 }
				 receiverAdapter.notifyDataSetChanged();
			}

			@Override
			public void get() {
				try {
					// 根据当前页数查询地址列表，排序字段为id，排序方向asc
					receiverList = ApiMgr.getReceiver(ReceiverActivity.this,
							myApplication.getLoginUid(), currentPage, "id",
							"asc");
				} catch (Exception e) {
					// The exception is swallowed after the toast, so update() still runs with
					// whatever receiverList held.
					showToastInThread("获取管理地址失败.");
				}
			}
		};
		return item;
	}

	/**
	 * 回调方法，从第二个页面回来的时候会执行这个方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// requestCode is not checked, so any child that returns RESULT_OK triggers a full reload.
		switch (resultCode) {
		case RESULT_OK:// 添加、编辑或者删除地址时会返回该状态
			mAbTaskQueue.execute(bulidReceiverData(UIHelper.LISTVIEW_ACTION_INIT));
			break;
		}
	}

	@Override
	public void onClick(View v) {
	}

	private void iniTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("我的地址管理");
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);
		mAbTitleBar.setLogoLine(R.drawable.line);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);
		mAbTitleBar.setTitleTextMargin(35, 0, 0, 0);
		mAbTitleBar.setTitleTextSize(18);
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
}
