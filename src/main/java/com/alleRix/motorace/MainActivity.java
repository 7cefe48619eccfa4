/*
 * Builds a three-tab host, each tab running its own activity, after checking the external storage
 * state. If storage is read-only or shared, a non-cancelable alert is shown and no tabs are built.
 * Any other unmounted state shows the alert but still builds the tabs. The selected tab is painted
 * orange and the rest white, and this is reapplied on every tab change. The host is kept in a
 * public static field so other classes can reach it.
 */
package com.alleRix.motorace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class MainActivity extends TabActivity {

	private TabWidget widget;
	/**
	 * Static, so it stays set after this activity is gone and any code can switch tabs through it.
	 */
	public static TabHost tabHost;

	/**
	 * 获取网络状态，true为网络
	 * */
	public static boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity == null) {
			return false;
		} else {

			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		String strStatus= Environment.getExternalStorageState();
		
		// The read-only and shared cases fall outside the else block, so only the alert is shown
		// and the tab setup below is skipped.
		if(strStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
		{
			showFinalAlert(getResources().getText(com.alleRix.BMW.R.string.sdcard_readonly));
		}
		else if(strStatus.equals(Environment.MEDIA_SHARED))
		{
			showFinalAlert(getResources().getText(com.alleRix.BMW.R.string.sdcard_shared));
		}
		else
		{
		if(!strStatus.equals(Environment.MEDIA_MOUNTED))
		{
			showFinalAlert(getResources().getText(com.alleRix.BMW.R.string.no_sdcard));
		}

		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before tabs are added to a host that was found by id.
		tabHost.setup();
		widget = (TabWidget) findViewById(android.R.id.tabs);// 然后取得tabs
		

		
		Intent dmHomeIntent = new Intent(this, NewHomeActivity.class);
		String dmStrAbstract11 = getString(R.string.tab_mycollection);
		TabHost.TabSpec dmHomeSpec = tabHost.newTabSpec(dmStrAbstract11)
				.setIndicator(dmStrAbstract11,
						getResources().getDrawable(R.drawable.home))
				.setContent(dmHomeIntent);
		// Tabs are added in order home, library, downloads; these become indexes 0, 1 and 2 for
		// setTabBackground.
		tabHost.addTab(dmHomeSpec);
	
		
		
		Intent dmlocalIntent = new Intent(this, ImageLibrary.class);
		String dmStrAbstract21 = getString(R.string.tab_moreimg);
		TabHost.TabSpec dmLocalSpec = tabHost.newTabSpec(dmStrAbstract21)
				.setIndicator(dmStrAbstract21,
						getResources().getDrawable(com.alleRix.BMW.R.drawable.web))
				.setContent(dmlocalIntent);
		tabHost.addTab(dmLocalSpec);

		Intent dmdownloadIntent = new Intent(this, NewDownloadActivity.class);
		String dmStrAbstractdown3 = getString(R.string.tab_downloadedalbum);

		TabHost.TabSpec dmdownloadSpec = tabHost
				.newTabSpec(dmStrAbstractdown3)
				.setIndicator(dmStrAbstractdown3,
						getResources().getDrawable(R.drawable.download))
				.setContent(dmdownloadIntent);
		tabHost.addTab(dmdownloadSpec);
		// Colors are applied once here for the initial tab, because the listener only fires on
		// later changes.
		setTabBackground();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				setTabBackground();
			}
		});
		}
			}

	/**
	 * Compares each indicator's index with the current tab index, so exactly one indicator gets
	 * the fully opaque highlight color and the others are white.
	 */
	private void setTabBackground() {
		int itabnum = getTabHost().getTabWidget().getChildCount();
		for (int i = 0; i < itabnum; i++) {
			View localView = getTabHost().getTabWidget().getChildAt(i);
			if (tabHost.getCurrentTab() == i) {
				localView.setBackgroundColor(0xFFFF6600);
			} else {
				localView.setBackgroundColor(Color.WHITE);
			}
		}
	}

	/**
	 * Looks up the indicator's title TextView; if the view has none, nothing changes.
	 */
	private void setWidgetColor(View view, int resId) {
		TextView tv = (TextView) view.findViewById(android.R.id.title);
		if (tv != null) {
			tv.setTextColor(this.getResources().getColorStateList(resId));
		}
	}
	
	private void showFinalAlert(CharSequence paramCharSequence)
	{
		// setCancelable(false) blocks back-press dismissal, so the only way out is OK, which
		// finishes the activity.
		new AlertDialog.Builder(this).setTitle(getResources().getText(com.alleRix.BMW.R.string.alert_title_failure)).setMessage(paramCharSequence).setPositiveButton(com.alleRix.BMW.R.string.alert_ok_button, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface paramInterface, int paramInt)
			{
				MainActivity.this.finish();
			}
		}).setCancelable(false).show();
	}


}
