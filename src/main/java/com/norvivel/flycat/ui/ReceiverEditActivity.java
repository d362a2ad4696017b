/*
 * Edits an existing delivery address or creates a new one. The receiver extra fills the form; a
 * non-null id marks an existing record and reveals the delete action. The title bar save button
 * copies the form into the receiver and validates name, map location, address and phone in that
 * order. It then queues a save task; the delete task follows the same path after confirmation. On
 * success both set RESULT_OK and finish. A map screen supplies an address prefix and coordinates,
 * and the current-location view starts a location client whose listener fills the address field.
 */
package com.norvivel.flycat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.titlebar.AbTitleBar;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.norvivel.core.util.Logger;
import com.norvivel.core.util.StrUtil;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.R;
import com.norvivel.flycat.model.Receiver;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 收货地址编辑界面
 */
public class ReceiverEditActivity extends AbActivity implements View.OnClickListener {
	private AbTitleBar mAbTitleBar = null;
	// 联系人
	private AutoCompleteTextView addressUsername;
	// 用户地门牌号
	private AutoCompleteTextView addressUseraddress;
	// 用户手机号
	private AutoCompleteTextView addressUserphone;
	// 用户性别（男、女）
	private RadioGroup addressUsersexContainer;
	// 地址删除
	private TextView addressDelete;
	// 区域选择
	private TextView address_location;
	
	/**
	 * This comes from the intent and is changed in place by uptReceiverData before each save.
	 */
	private Receiver receiver;

	/**
	 * Shared by the get() and update() halves of the save and delete tasks, and assigned on every
	 * get(), even on failure.
	 */
	private Result result;
	/** 声明AbTaskQueue对象 */
	private AbTaskQueue mAbTaskQueue = null;
	
	/**
	 * Both start at 0.0 and are then set from an existing receiver or from the map result.
	 */
	private double latitude;
	private double longitude;
	private Application myApplication;
	
	/**
	 * 默认向百度地图注册
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener(); 
	public MyLocationListener mMyLocationListener;
	
	/**
	 * This prefix goes in front of the typed address on save; with map name "A" and field "12",
	 * the saved address is "A12".
	 */
	private String mapAddress="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.ui_receiver_edit);
		myApplication = (Application) abApplication;
		iniTitle();
		initView(); // 初始化组件
		// The client is created after initView because its listener writes into the address field,
		// and it is registered before any start.
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener=new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); 
		initData(); // 初始化数据
	}

	// 初始化组件
	private void initView() {
		mAbTaskQueue = AbTaskQueue.getInstance();
		
		address_location = (TextView) findViewById(R.id.address_location);
		addressUsername = (AutoCompleteTextView) findViewById(R.id.address_username);
		addressUseraddress = (AutoCompleteTextView) findViewById(R.id.address_useraddress);
		addressUserphone = (AutoCompleteTextView) findViewById(R.id.address_userphone);
		addressDelete = (TextView) findViewById(R.id.address_delete);
		addressUsersexContainer = (RadioGroup) findViewById(R.id.address_usersex_container);
		address_location.setOnClickListener(this);
		findViewById(R.id.receiver_edit).setOnClickListener(this);
	}

	private void initData() {
		receiver = (Receiver) getIntent().getSerializableExtra("receiver");
		// A null id means a new address, so the form stays empty and delete stays hidden.
		if (receiver.getId()!=null) {
			addressUsername.setText(receiver.getName());
			addressUseraddress.setText(receiver.getAddress());
			addressUserphone.setText(receiver.getPhone());
			latitude = receiver.getLatitude();
			longitude = receiver.getLongitude();
			// Only the exact male label checks the male option; any other value checks the female
			// option.
			if (StrUtil.equals("先生", receiver.getSex())) {
				addressUsersexContainer.check(R.id.address_usersex_male);
			} else {
				addressUsersexContainer.check(R.id.address_usersex_female);
			}
			addressDelete.setVisibility(View.VISIBLE);
			addressDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delReceive(receiver.getId());
				}
			});
		}
	}

	private void uptReceiverData() {
		if(receiver==null){
			receiver=new Receiver();
		}
		
		receiver.setName(addressUsername.getText().toString());
		receiver.setAddress(mapAddress+addressUseraddress.getText().toString());
		receiver.setPhone(addressUserphone.getText().toString());
		RadioButton checkRadioButton = (RadioButton) addressUsersexContainer
				.findViewById(addressUsersexContainer
						.getCheckedRadioButtonId());
		// The saved sex is the checked button's label text, not its id.
		receiver.setSex(checkRadioButton.getText().toString());
		
		// The stored coordinates (0.0 for a new receiver) stay until LocationActivity returns RESULT_OK.
		receiver.setLongitude(longitude);
		receiver.setLatitude(latitude);
	}

	// 保存用户地址
	private void saveReceive(final Receiver recevier) {
		// This writes into the receiver field, while the checks below read the parameter; the save
		// button passes that same field, so both refer to one object.
		this.uptReceiverData();	
		
		// The first failing field gets a toast and focus, and nothing is sent.
		if (StrUtil.isBlank(recevier.getName())) {
			showToast("联系人不能为空");
			addressUsername.setFocusable(true);
			addressUsername.requestFocus();
		} else if (myApplication.getCity().equals("贵阳市") && StrUtil.isBlank(address_location.getText().toString())) {
			showToast("位置不能为空");
			address_location.setFocusable(true);
			address_location.requestFocus();
		} else if (StrUtil.isBlank(recevier.getAddress())) {
			showToast("门牌号不能为空");
			addressUseraddress.setFocusable(true);
			addressUseraddress.requestFocus();
		} else if (StrUtil.isBlank(recevier.getPhone())) {
			showToast("手机不能为空");
			addressUserphone.setFocusable(true);
			addressUserphone.requestFocus();
		} else {
			// 开始执行后台任务
			showProgressDialog();
			AbTaskItem item = new AbTaskItem();
			item.listener = new AbTaskListener() {
				@Override
				public void update() {
					removeProgressDialog();
					if (result.OK()) {
						// Sets RESULT_OK for the caller, so a list screen that reloads on
						// RESULT_OK will refresh.
						UIHelper.setResultForReceiver(
								ReceiverEditActivity.this, null, false, RESULT_OK);
						showToast("保存收货地址成功.");
						finish();
					} else {
						showToast(result.getReason());
					}
				}

				@Override
				public void get() {
					try {
						result = ApiMgr.saveReceiver(ReceiverEditActivity.this,
								recevier, myApplication.getLoginUid());
					} catch (Exception e) {
						// Wrapping the failure in a Result lets update() show its reason instead
						// of handling a separate error path.
						result = new Result("error", e.getMessage());
					}
				}
			};
			mAbTaskQueue.execute(item);
		}
	}

	// 删除用户地址
	private void delReceive(final Long rid) {
		// The delete task is queued only when the user confirms the dialog.
		showDialog("警告", "您是否要删除？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						// 开始执行后台任务
						showProgressDialog();
						AbTaskItem item = new AbTaskItem();
						item.listener = new AbTaskListener() {
							@Override
							public void update() {
								removeProgressDialog();
								if (result.OK()) {
									UIHelper.setResultForReceiver(
											ReceiverEditActivity.this, null,
											false, RESULT_OK);
									showToast("删除收货地址成功.");
									finish();
								} else {
									showToast(result.getReason());
								}
							}

							@Override
							public void get() {
								try {
									result = ApiMgr.delReceiver(
											ReceiverEditActivity.this, rid);
								} catch (Exception e) {
									result = new Result("error", e.getMessage());
								}
							}
						};
						mAbTaskQueue.execute(item);
					}
				});
	}

	@Override
	public void onClick(View v) {
		//当前位置
		if(v.getId()==R.id.receiver_edit){
			// The progress dialog stays up until the listener receives a fix.
			showProgressDialog();
			InitLocation();
			// The options are applied before start, and requestLocation runs only once the client
			// reports it has started.
			mLocationClient.start();
			if (mLocationClient != null && mLocationClient.isStarted()){
				mLocationClient.requestLocation();
			}
			else {
				Logger.d( "locClient is null or not started");
			}	
		}
		// This switch runs separately from the check above; each id is handled by at most one of
		// them.
		switch (v.getId()) {
		case R.id.address_location:
			Intent mapIntent = new Intent(this, LocationActivity.class);
			// Request code 20 is not checked on return, so any RESULT_OK is read as a map result.
			startActivityForResult(mapIntent, 20);
			break;
		default:
			break;
		}
	}

	//接收activity回调Result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// An empty map name clears the prefix; the returned coordinates replace any loaded
			// from the receiver and are used on the next save.
			if (data.getExtras().getString("mapname").length()==0) {
				mapAddress="";
			}
			else {
				mapAddress=data.getExtras().getString("mapname");
			}
			latitude=data.getExtras().getDouble("latitude");
			longitude=data.getExtras().getDouble("longitude");
			address_location.setText(mapAddress);
			break;
		default:
			break;
		}
	}
	
	public class MyLocationListener implements BDLocationListener 
	 {			   
		@Override
		public void onReceiveLocation(BDLocation location) 
		{				
			// Fills the house-number field with the full located address, then stops the client
			// after this first fix so the 1000 ms scan does not keep sending updates.
			addressUseraddress.setText(location.getAddrStr());
			mLocationClient.stop();
			removeProgressDialog();
		}
	}
	
	private void InitLocation()
	{
		LocationClientOption option = new LocationClientOption();
		// High accuracy mode with gcj02 coordinates, a 1000 ms scan interval, address lookup and
		// GPS enabled.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
	}
	
	private void iniTitle() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("编辑收货地址");
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);
		mAbTitleBar.setLogoLine(R.drawable.line);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);
		mAbTitleBar.setTitleTextMargin(35, 0, 0, 0);
		mAbTitleBar.setTitleTextSize(18);

		View rightView = LayoutInflater.from(this).inflate(
				R.layout.tit_btn_save, null);
		Button saveBtn = (Button) rightView.findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the receiver field that initData loaded from the intent.
				saveReceive(receiver);
			}
		});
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

	@Override
	protected void onDestroy() {
		// The client is stopped before super so that location callbacks end with the activity.
		mLocationClient.stop();
		super.onDestroy();
	}
}
