/*
 * Shows a swipeable first-run guide of two full-screen images, with a button on the last page that
 * opens MainActivity. Tapping that button stores is_first as false in preferences and closes the
 * guide, and every key press is swallowed in the meantime.
 */
package com.renledex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.renledex.app.R;
import com.renledex.app.adapter.ViewPagerAdapter;
import com.renledex.app.mode.MetaMode;
import com.renledex.app.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuideActivity extends BaseActivity {

	private ViewPager viewPager;// 定义ViewPager对象
	private List<View> views;// 创建一个集合应用于填充ViewPager的页面
	/**
	 * Each image becomes one pager page, and only the last page gets the visible button and click
	 * listener, so adding an image moves the button to the new last page.
	 */
	private static final int[] imageIds = { R.mipmap.guide_one, R.mipmap.guide_two };
	private ViewPagerAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
	}

	@Override
	public void initView() {
		views = new ArrayList<>();
		viewPager = (ViewPager) findViewById(R.id.my_view_pager);
		int size=imageIds.length;
		for (int i = 0; i < size; i ++) {
			View view= LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_guide,null);
			view.findViewById(R.id.main_view).setBackgroundResource(imageIds[i]);
			if(i==size-1){
				view.findViewById(R.id.move_main_button).setOnClickListener(this);
				view.findViewById(R.id.move_main_button).setVisibility(View.VISIBLE);
			}
			views.add(view);
		}
		adapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(adapter);

	}

	@Override
	public void handleDataBySelf(MetaMode metaMode, JSONObject result, String url) {

	}

	@Override
	public void handleErrorBySelf(String error, String url) {

	}

	@Override
	public void onClick(View v) {
		// The last-page button is the only view registered with this listener, so any click here
		// leaves the guide.
		Intent intent=new Intent(GuideActivity.this,MainActivity.class);
		intent.putExtra("from_activity","GuideActivity");
		startActivity(intent);
		finish();
		SharedPreferenceUtils.put(this, "is_first", false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key press, including back, so the guide can be left only
		// through the button.
		return true;
	}
}
