/*
 * Shows a grid of merchant photos. The image strings come in the "merchantImgs" string-list extra
 * and are passed to an ImageAdapter that backs the GridView. The action-bar left button closes the
 * screen.
 */
package com.norvivel.flycat.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.norvivel.core.util.Lists;
import com.norvivel.flycat.R;
import com.norvivel.flycat.adapter.ImageAdapter;

import java.util.ArrayList;

public class UiMerchantPhoto extends BaseActivity implements android.view.View.OnClickListener{
	/**
	 * This empty list is always replaced by the extra in onCreate, which is null if the extra is
	 * missing.
	 */
	private ArrayList<String> merchantImgs=Lists.newArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_merchant_photo);
		merchantImgs=getIntent().getStringArrayListExtra("merchantImgs");
		initView();
		GridView gv = (GridView)findViewById(R.id.gd);
        ListAdapter adapter = new ImageAdapter(this, merchantImgs);
        gv.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View view) {

	}
	
	private void initView() {
		findViewById(R.id.actionbar_left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UiMerchantPhoto.this.finish();
				
			}
		});

	}
	
	
}
