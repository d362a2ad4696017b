/*
 * Lets the user fetch the current location and return it to the caller. locate shows a progress
 * dialog and starts the location client. The registered listener posts each result to the UI
 * thread, where showLocation stops the client, hides the dialog, and either stores the address and
 * coordinates or marks the attempt as failed. The OK button returns mapname, latitude and
 * longitude with RESULT_OK only after a successful fix; the locate button repeats the cycle.
 */
package com.norvivel.flycat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.norvivel.flycat.R;

import java.util.Locale;

/**
 * 定位选点：显示定位到的地址与坐标，确定后返回 mapname、latitude、longitude。
 */
public class LocationActivity extends AbActivity implements View.OnClickListener {
	private LocationClient mLocationClient;
	private TextView mapAddrTv, poiTv;
	/**
	 * Set by each showLocation call; the OK button refuses to return anything while it is false.
	 */
	private boolean located;
	private String mapName = "";
	private double latitude, longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.ui_location);
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("选择位置");
		mAbTitleBar.setLogo(R.drawable.tab_bar_back);
		mAbTitleBar.setLogoLine(R.drawable.line);
		mAbTitleBar.setTitleBarBackground(R.drawable.title_bg);
		mapAddrTv = (TextView) findViewById(R.id.map_addr);
		poiTv = (TextView) findViewById(R.id.current_poi);
		findViewById(R.id.btn_loc).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(final BDLocation location) {
				// Posted to the UI thread because showLocation updates views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLocation(location);
					}
				});
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("gcj02");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		locate();
	}

	private void locate() {
		showProgressDialog();
		mapAddrTv.setText("正在定位...");
		mLocationClient.start();
		// requestLocation is sent only if the client reports that it has started.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}

	private void showLocation(BDLocation location) {
		// Each result ends the cycle, so only one fix per locate call is handled.
		mLocationClient.stop();
		removeProgressDialog();
		// A fix counts if it has an address or any non-zero coordinate. A null address with
		// latitude 26.5 is accepted; a null address at 0,0 is treated as a failure.
		located = location != null && (location.getAddrStr() != null
				|| location.getLatitude() != 0 || location.getLongitude() != 0);
		if (!located) {
			mapAddrTv.setText("定位失败，请重新定位");
			poiTv.setText("");
			return;
		}
		// A missing address is stored as empty and displayed as the unknown-address text.
		mapName = location.getAddrStr() == null ? "" : location.getAddrStr();
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		mapAddrTv.setText(mapName.length() == 0 ? "未知地址" : mapName);
		// Locale.CHINA fixes the decimal point as a dot, and six places are shown, for example
		// 26.560000.
		poiTv.setText(String.format(Locale.CHINA, "纬度 %.6f，经度 %.6f", latitude, longitude));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_loc) {
			locate();
		} else if (v.getId() == R.id.btn_ok) {
			if (!located) {
				showToast("还没有获取到位置");
				return;
			}
			Intent data = new Intent();
			data.putExtra("mapname", mapName);
			data.putExtra("latitude", latitude);
			data.putExtra("longitude", longitude);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the client so it does not keep running after the screen is destroyed.
		mLocationClient.stop();
		super.onDestroy();
	}
}
