/*
 * Main screen after login: a grid of function modules built from menu.xml, each with an unread
 * count, plus a to-do list. Icons and the background are looked up by name in the theme resources
 * that LoginActivity put into Global, so that screen must have run first in the process. Every
 * onResume starts a PendingThread, whose result is posted to handler, which updates the counts and
 * the list on the main thread. Back asks for confirmation, and then ExitThread logs out on a
 * worker thread and finishes the panel.
 */
package com.selritia.oa_school.activity.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.system.MenuS;
import com.selritia.oa_school.datamodel.system.Pending;
import com.selritia.oa_school.service.system.LoginService;
import com.selritia.oa_school.service.system.MenuService;
import com.selritia.oa_school.service.system.PendingService;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主面板：功能模块九宫格（带未读数）与待办列表
 */
public class PanelActivity extends Activity {
	private Activity activity = this;
	private Resources themeResources;
	private String pkgName;
	private List<MenuS> menuList;
	/**
	 * Entry i here always describes menuList.get(i); openModule and showPending rely on this
	 * pairing.
	 */
	private ArrayList<HashMap<String, Object>> menuItems = new ArrayList<HashMap<String, Object>>();
	private List<Map<String, Object>> toDoList = new ArrayList<Map<String, Object>>();
	private GridAdapter gridAdapter;
	private SystemListAdapter toDoAdapter;
	private TextView toDoNum;
	private PendingService pendingService = new PendingService(activity);

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showPending((Pending) msg.obj);
				break;
			case 2:// 已退出
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.panel);
		ActivityOperate.getAppManager().addActivity(this);
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		findViewById(R.id.panel).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		topbar.noticeBindData();
		topbar.panelBindData2();

		toDoNum = (TextView) findViewById(R.id.to_do_list_num);
		toDoAdapter = new SystemListAdapter(this, toDoList);
		((ListView) findViewById(R.id.to_do_list_lv)).setAdapter(toDoAdapter);
		initMenu();
		startService(new Intent(this, OnStateService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread starts on every resume, so counts refresh whenever the user returns from a
		// module.
		new PendingThread().start();
	}

	/** 由 menu.xml 生成功能菜单 */
	private void initMenu() {
		menuList = new MenuService(this).getMenusFromXml("menu.xml");
		for (MenuS menu : menuList) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ItemImage", themeResources.getDrawable(
					themeResources.getIdentifier(menu.getIcon(), Global.DRAWABLE, pkgName)));
			item.put("ItemText", menu.getName());
			// Stays 0 until the first pending result arrives.
			item.put("ItemNum", 0);
			menuItems.add(item);
		}
		GridView gridView = (GridView) findViewById(R.id.gridview1);
		gridAdapter = new GridAdapter(this, menuItems);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openModule(position);
			}
		});
	}

	private void openModule(int position) {
		try {
			// The menu entry names the Activity class by its full name. If that class is not in
			// this app, the catch below handles the tap.
			Intent intent = new Intent(activity, Class.forName(menuList.get(position).getActivity()));
			// The module's current unread count is passed as the num extra.
			intent.putExtra("num", (Integer) menuItems.get(position).get("ItemNum"));
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			String act = menuList.get(position).getActivity();
			if ("icon_yxt".equals(menuList.get(position).getIcon())) {
				// 翼校通是另一个应用：已安装就打开，否则下载
				Intent yxt = new Intent().setClassName(act.substring(0, act.indexOf(".activity.")), act);
				// resolveActivity returns null when nothing installed can handle the Intent, and
				// that selects the download path.
				if (getPackageManager().resolveActivity(yxt, 0) != null)
					startActivity(yxt);
				else
					new DownloadYXT(activity).downloadFile();
			} else
				Utils.showToast(activity, menuList.get(position).getName() + "暂不可用");
		}
	}

	/** 把未读数放到对应模块上 */
	private void showPending(Pending pending) {
		for (int i = 0; i < menuList.size(); i++) {
			String icon = menuList.get(i).getIcon();
			// Icons not matched below keep 0, so a stale count is reset on each refresh.
			int num = 0;
			if (icon.equals("notice"))
				num = pending.getNoticeNum();
			else if (icon.equals("mail"))
				num = pending.getMailNum();
			else if (icon.equals("message"))
				num = pending.getMessageNum();
			else if (icon.equals("dispatch"))
				num = pending.getDispatchNum();
			else if (icon.equals("infoback"))
				num = pending.getInfoBackNum();
			else if (icon.equals("im"))
				num = pending.getImNum();
			else if (icon.equals("workflow"))
				num = pending.getWorkFlowNum();
			else if (icon.equals("userworkflow"))
				num = pending.getUserWorkFlowNum();
			menuItems.get(i).put("ItemNum", num);
		}
		gridAdapter.notifyDataSetChanged();
		// Cleared and refilled from the pending page, so the shown count is the number of items
		// returned.
		toDoList.clear();
		for (Object item : pending.getPageData().getList())
			toDoList.add((Map<String, Object>) item);
		toDoAdapter.notifyDataSetChanged();
		toDoNum.setText(String.valueOf(toDoList.size()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitAlertDialog();
			// Returning true consumes Back, so the panel closes only through the confirmation and
			// ExitThread.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 确认后退出登录 */
	public void exitAlertDialog() {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确认退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The logout call runs off the main thread; the panel is finished later
						// through message 2.
						new ExitThread().start();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/** 读取未读数与待办 */
	class PendingThread extends Thread {
		public void run() {
			Pending pending = pendingService.getPending();
			// A null result posts nothing, and the previous counts and list stay on screen.
			if (pending != null)
				handler.sendMessage(handler.obtainMessage(1, pending));
		}
	}

	/** 退出线程：向服务器注销 */
	public class ExitThread extends Thread {
		LoginService service = new LoginService(activity);

		public void run() {
			ImTimerTask.stopTask();
			service.exit();
			// Clearing the shared session marks the user as logged out for LoginActivity and any
			// other reader. Message 2 then finishes the panel on the main thread.
			LoginActivity.onlineInfo = null;
			handler.sendEmptyMessage(2);
		}
	}
}
