/*
 * Shows the "me" tab inside a UiTabHost: the header shows the user name with points, plus a
 * balance, with clickable rows below. In onCreate it hands its Handler to the parent tab host,
 * builds rows from an XML item list, and starts a points fetch. Later, when the tab host sends
 * HANDLER_TAB_ME_TABINIT to that handler, a balance fetch starts. Both fetches run on the shared
 * AbTaskQueue: get() makes the network call off the main thread, and update() writes into the
 * TextViews on the main thread. Settings, customer service and logout go to UIHelper or to
 * confirmation dialogs.
 */
package com.norvivel.flycat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.titlebar.AbTitleBar;
import com.norvivel.core.util.Logger;
import com.norvivel.flycat.Application;
import com.norvivel.flycat.FConstants;
import com.norvivel.flycat.R;
import com.norvivel.flycat.model.Result;
import com.norvivel.flycat.model.User;
import com.norvivel.flycat.model.UserItem;
import com.norvivel.flycat.model.UserPoint;
import com.norvivel.flycat.service.ApiMgr;
import com.norvivel.flycat.service.UIHelper;
import com.norvivel.flycat.service.UserCenterXmlService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UiMe extends AbActivity implements android.view.View.OnClickListener{
	private AbTitleBar mAbTitleBar = null;
	/**
	 * Public static, so other classes can reach them; each initView call points them at the views
	 * of the newest instance.
	 */
	public static TextView loginUserName;
	public static TextView ubalance;
	private Float blance;
	private RelativeLayout logoutView;
	private RelativeLayout customService;
	private ImageButton btnSetting;
	/**
	 * Written by a task's get() on a worker thread and read by its update() on the main thread.
	 */
	private Result result=null;
	private UserPoint userPointResult=null;
	private Application myApplication;
	private User user;
	private AbTaskQueue mAbTaskQueue = null;
	
	/**
	 * Built when the activity is constructed, so it runs on the main looper; the tab host gets it
	 * in onCreate and sends it the tab-init message, which starts a balance load.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == FConstants.HANDLER_TAB_ME_TABINIT)
            {
				loadBalance();
            }
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_user_center);
		
		myApplication = (Application) abApplication;
		
		// This activity must be embedded in a UiTabHost, since getParent() is cast to it.
		UiTabHost uth = (UiTabHost) getParent();
		
		Message m=new Message();
		m.obj=handler;
		m.what=FConstants.HANDLER_TAB_ME;
		// dispatchMessage runs the tab host's handler right away on this thread, so the tab host
		// holds this handler before the rest of onCreate runs.
		uth.handler.dispatchMessage(m);
		
		iniTitle();
		
		initView();
		
		initUserinfoAllItems();
		
		// Must follow initView, because the points update writes into loginUserName.
		getIntegral();
		
	}
	
	/**
	 * 初始化控件.
	 */
	private void initView() {
		loginUserName=(TextView) this.findViewById(R.id.loginUserName);
		ubalance=(TextView) this.findViewById(R.id.ubalance);
		
		logoutView=(RelativeLayout)findViewById(R.id.logout);
		logoutView.setOnClickListener(buttonSignOutClick(logoutView));
		
		customService=(RelativeLayout)findViewById(R.id.customService);
		customService.setOnClickListener(buttonCustomServiceClick(customService));
		
		btnSetting = (ImageButton) findViewById(R.id.btn_setting);
		btnSetting.setOnClickListener(buttonSettingClick(btnSetting));
		
		mAbTaskQueue = AbTaskQueue.getInstance();
	}
	
	private void loadBalance() {
		
		Logger.i("loadBalance-------------->");
		
		// The user is read when the task is built; get() sends its username and token.
		user = myApplication.getLoginInfo();
		
			final AbTaskItem item = new AbTaskItem();

			//在get中获取网络数据，其他回调方法在主线程中执行，可以操作UI
			item.listener = new AbTaskListener() {
				
				@Override
				public void update() {
					if(result.OK()){
						// The "total" attribute is parsed as a float, so a total of "12.5" is
						// shown as 12.5 between the balance prefix and the currency suffix.
						blance=Float.parseFloat(result.getAttr().get("total"));
						ubalance.setText("余额: "+ String.valueOf(blance)+"元");
					}
				}
				
				@Override
				public void get() {
					try {
						result = ApiMgr.getAccountOver(UiMe.this, user.getUsername(), user.getToken());
					} catch (Exception e) {
						// An exception becomes a Result built from "error" and the message, so
						// update() still has a non-null result to check.
						result = new Result("error", e.getMessage());
					}
				}
			};
			mAbTaskQueue.execute(item);
	}
	
	  /**
	 * 获取积分.
	 */
	 private void getIntegral() {
			
			Logger.i("loadBalance-------------->");
			
			user = myApplication.getLoginInfo();
			
				final AbTaskItem item = new AbTaskItem();

				//在get中获取网络数据，其他回调方法在主线程中执行，可以操作UI
				item.listener = new AbTaskListener() {
					
					@Override
					public void update() {
						// get() swallows exceptions, so on failure this field keeps its earlier
						// value (null at first) and the name line is left alone.
						if (userPointResult != null) {
							initData();
						}
					}
					
					@Override
					public void get() {
						try {
							userPointResult = ApiMgr.getIntegral(UiMe.this);
						} catch (Exception e) {
						}
					}
				};
				mAbTaskQueue.execute(item);
		}
	 
	  private void initData() {
			user = myApplication.getLoginInfo();
			// Shows the username and then the points total from the last successful fetch.
			loginUserName.setText(user.getUsername()+" 积分："+userPointResult.getPointtotal());
	  
	  }
	  
	  private View.OnClickListener buttonSettingClick(View v) {
			return new View.OnClickListener() {
				public void onClick(View v) {
					UIHelper.showSetting(UiMe.this);
				}
			};
		}
	
	  private View.OnClickListener buttonCustomServiceClick(View v) {
		  return new View.OnClickListener() {
		public void onClick(View v) {
			
			// The dialer only opens when the user confirms the dialog.
			showDialog(null, myApplication.getString(R.string.service_tel_msg), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					Intent intent = new Intent();
					  //Intent的动作是打电话
					  intent.setAction(Intent.ACTION_DIAL);
					  // The number depends on the city from getCity().
					  if(myApplication.getCity().equals("贵阳市")){
						  //设置打电话的号码
						  intent.setData(Uri.parse("tel:555-0100"));
					  }else{
						  intent.setData(Uri.parse("tel:555-0101"));
					  }
					  
					  startActivity(intent);
					
				}
			});
		  }
	   };
		
		
		}
	
	  private View.OnClickListener buttonSignOutClick(View v) {
		  return new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(null, myApplication.getString(R.string.logout_tip_msg), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					// After logout, the tab host is switched back to its first tab.
					myApplication.Logout();
					UiTabHost.mTabHost.setCurrentTab(0);
				}
			});
		  }
	   };
		
		
		}

	@Override
	public void onClick(View view) {
		 // Only the rows built in initUserinfoAllItems use this listener, and each row carries its
		 // UserItem as its tag.
		 UserItem useritem = (UserItem) view.getTag();
		 UIHelper.showUserCenterItem(this, useritem.getAction());
	}


	/**
	 * 初始化所有的item.
	 */
	private void initUserinfoAllItems() {

		LinearLayout  myLayout =(LinearLayout)findViewById(R.id.user_info_all_items);
		
		List<UserItem> userItemList = UserCenterXmlService.getUserItemsFromXml(this,"user-item.xml");
		
		for ( int i=0; i<userItemList.size();i++)
		{
			UserItem useritem = userItemList.get(i);
			// The row takes its layout params from myLayout without being attached to it; it is
			// added later with addView.
			View item = getLayoutInflater().inflate(R.layout.ui_user_center_item, myLayout, false);
					
					ImageView ivIco = ((ImageView)item.findViewById(R.id.user_info_item_icon));
					
					TextView tvTitle = ((TextView)item.findViewById(R.id.user_info_item_text));
					
					View topLineView = item.findViewById(R.id.user_info_item_line_top);
					View bottomLineView = item.findViewById(R.id.user_info_item_line_bottom);
					View endLineView = item.findViewById(R.id.user_info_item_line_end);
					
					// Divider rules: the first row hides its top line, and the last row shows the
					// end line and hides its bottom line. For 4 rows, row 0 hides its top and row
					// 3 shows its end line. With a single row only the first-row rule applies.
					if (i == 0) {
						topLineView.setVisibility(View.GONE);
					} else if (i + 1 == userItemList.size()) {
						endLineView.setVisibility(View.VISIBLE);
						bottomLineView.setVisibility(View.GONE);
					}

					
					// Icons are set only for positions 0 to 3; later rows keep the icon from the
					// layout.
					if(i==0){
						ivIco.setImageResource(R.drawable.me_cell00);
					}else if(i==1){
						ivIco.setImageResource(R.drawable.me_cell10);
					}else if(i==2){
						ivIco.setImageResource(R.drawable.me_cell20);
					}else if(i==3){
						ivIco.setImageResource(R.drawable.me_cell22);
					}
					tvTitle.setText(useritem.getTitle());

					item.setTag(useritem);

					item.setOnClickListener(this);

					myLayout.addView(item);
		}

	
	}
	
	/**
	 * Empty.
	 */
	private void iniTitle() {
	}
	
	public void onResume() {
		super.onResume();
		// Paired with onPause so that MobclickAgent records the session time of this activity.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Time of the last Back press that showed the toast; it starts at 0, so the first press always
	 * shows it.
	 */
	private long exitTime = 0;
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// A second press within 2000 ms of the toast finishes the activity. A later press
			// shows the toast again and resets the time.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes the Back press, so the default handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
