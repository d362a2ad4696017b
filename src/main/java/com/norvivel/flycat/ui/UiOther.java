/*
 * Shows a service phone number chosen by the city extra and, after a confirmation dialog, opens
 * the dialer with the matching tel: URI. The label and the dial URI both branch on whether the
 * city equals 贵阳市, so the two checks must change together.
 */
package com.norvivel.flycat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvivel.flycat.R;

public class UiOther extends BaseActivity implements View.OnClickListener{
	private String city;
	private TextView phone_num_txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_other);
		
		initView();
		
		Intent intent = this.getIntent();
		// The intent must carry a "city" string, and it is read before any click can use it.
		city = intent.getExtras().getString("city");
		
		phone_num_txt = (TextView)findViewById(R.id.phone_num_txt);
		if(city.equals("贵阳市")){
			phone_num_txt.setText("400 000 0001");
		}else{
			phone_num_txt.setText("4000 000 002");
		}
	}

	private void initView() {
		
		findViewById(R.id.dial_ok).setOnClickListener(this);
		findViewById(R.id.actionbar_left).setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left) {
			finish();
		}else if(v.getId() == R.id.dial_ok){
			//调到拨号面板
			showDialog(null, abApplication.getString(R.string.service_tel_msg), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					// DIAL only fills in the number in the dialer; the user still places the call.
					intent.setAction("android.intent.action.DIAL");  
					if(city.equals("贵阳市")){
						intent.setData(Uri.parse("tel:400-000-0001"));
					}else{
						intent.setData(Uri.parse("tel:4000-000-002"));
					}
					startActivity(intent);
				}
			});
		}
	}
}
