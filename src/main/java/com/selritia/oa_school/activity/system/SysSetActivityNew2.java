/*
 * The activity lets the user pick a region and then a school system, and stores the choice in the
 * "UserInfo" preferences under keys ending in the account slot num from the intent. On create it
 * downloads the region XML from Global.getSystemUrl() on a worker thread into the app data
 * directory, and message 2000 then builds the region drop-down, whose rows come from
 * AddressService. Tapping a region commits its address, port, platform key and name, and mHandler
 * copies address and port into Global and shows the search bar. A search runs
 * loginService.searchSysList off the UI thread and posts the rows as message 1002, which
 * loginHandler swaps into systemList. The submit button saves the single selected row and calls
 * Connector.init() before finishing.
 */
package com.selritia.oa_school.activity.system;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.command.system.FunctionModule;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.system.Address;
import com.selritia.oa_school.datamodel.system.Login;
import com.selritia.oa_school.service.system.AddressService;
import com.selritia.oa_school.service.system.LoginService;
import com.selritia.oa_school.transport.Connector;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 选择系统界面
 */
public class SysSetActivityNew2 extends Activity {
	// 定义上下文
	private Activity activity = this;
	
	/** 获取数据 */
	private List<String> areaGroupLst = new ArrayList<String>();
	private List<List<String>> areaChildLst = new ArrayList<List<String>>();

	/**
	 * Field initializers run in declaration order, so activity already holds this when the service
	 * is built.
	 */
	private LoginService loginService = new LoginService(activity);
	// 搜索到的系统列表
	private PageData pdSys = null;
	// 地区列表
	private PageData pdArea = null;
	// 获取每页改变数据条数
	private int pageNum = Global.pageNum;

	// 当前选中的系统
	private Login login = null;
	/**
	 * Built while the activity is constructed on the main thread, so messages posted from the
	 * worker threads below are handled on the UI thread, where lists, views and toasts may be
	 * touched.
	 */
	loginHandler handler = new loginHandler();

	// 取消键
	private Button btn_cancle;
	// 登陆确定键
	private Button btn_submit;

	private EditText searchEdit;

	private TextView spText;

	private SharedPreferences sharePref;
	/**
	 * Account slot read from the intent extra "num". It is appended to every preference key this
	 * screen writes.
	 */
	private int num;
	private Context context = this;
	private FunctionModule mFModule = new FunctionModule(context);

	String tmp = "1,10,11,4,2,5,3,7";

	private List<Address> addressList = new ArrayList<Address>();

	private String pkgName = "";
	private Resources themeResources = null;
	private TopBar topbar = null;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Global.address = "";
			Global.port = 0;
			Global.address = sharePref.getString("systemAddress_" + num, "");
			Global.port = sharePref.getInt("systemPort_" + num, 0);
			// Only a non-empty address reveals the search bar and note. With an empty one, both
			// keep their current visibility.
			if (!Global.address.equals("")) {

				searchBarLayout.setVisibility(View.VISIBLE);

				noteLayout.setVisibility(View.VISIBLE);

			}
		}
	};

	private ListView systemListView;
	private SystemListAdapter systemAdapter;
	/**
	 * Each row map holds systemId, systemName and a Boolean isSelected. getView unboxes
	 * isSelected, so every row must carry it.
	 */
	private List<Map<String, Object>> systemList = new ArrayList<Map<String, Object>>();
	/**
	 * Row tapped most recently. The click handler clears its flag when a different row is tapped,
	 * so at most one row is flagged at a time.
	 */
	private Map<String, Object> lastSelectedItem = null;

	private Button searchButton;
	private String searchContent = "";

	private LoadDataAsyncTask loadDataAsyncTask = null;

	private LinearLayout searchBarLayout;

	private LinearLayout noteLayout;

	/**
	 * 地区下拉列表
	 * */
	private LinearLayout districtLayout;

	/**
	 * True while the region drop-down is closed. The region label, a region tap and the back key
	 * all flip it.
	 */
	private boolean hide = true;
	// 将下拉菜单数据临时存储在xml文件中
	String fileName = "address.xml";
	private View view;
	ListAdapter adapter;
	private ListView lv;

	/**
	 * 列表适配器
	 * 
	 */
	class SystemListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return systemList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and convertView is ignored.
			View convrentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.user_item_new, null);

			TextView textView = (TextView) convrentView
					.findViewById(R.id.user_select_item_name);
			ImageView optionImageView = (ImageView) convrentView
					.findViewById(R.id.user_select_option);

			Map<String, Object> item = systemList.get(position);

			textView.setText("" + item.get("systemName"));

			// Unboxing, so a row whose isSelected is missing throws NullPointerException here.
			boolean isSelected = (Boolean) item.get("isSelected");
			if (isSelected)
				optionImageView.setImageResource(R.drawable.unit_dep_check_on);
			else
				optionImageView.setImageResource(R.drawable.unit_dep_check_off);

			return convrentView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题工具栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before this call, because Android rejects window
		// features once content is set.
		setContentView(R.layout.sys_set_new_2);
		// 将此Activity加入到Activity任务栈中
		ActivityOperate.getAppManager().addActivity(this);
		// 创建名称为“UserInfo”的SharedPreferences文件，切换用户标志
		sharePref = this.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		// 获取Intent传过来的值
		Bundle bundle = getIntent().getExtras();
		// Callers must start this screen with extras. getExtras() is null when there are none, and
		// a missing "num" key gives 0.
		num = bundle.getInt("num");

		// The download's 2000 message is handled on the UI thread only after onCreate returns, so
		// initView has already set districtLayout when initDistrict runs.
		getList();

		initAppContext();

		// 初始化界面
		initView();

		initListView();

	}
@Override
	protected void onRestart() {
		// Each return from the stopped state clears the region server held in Global.
		Global.address="";
		Global.port=0;
		super.onRestart();
	}
	@Override
	public void onBackPressed() {
		/* 防止系统退出后弹出窗口仍然存在 */
		Util.dismissDialogProgress();
		super.onBackPressed();
	}

	private void initAppContext() {

		pkgName = Global.pkgName;
		themeResources = Global.themeResources;
		topbar = new TopBar(this, themeResources, pkgName);
		
		// The Sichuan branch hides the back button, uses the notice binding of the top bar and
		// adds a title text. Every other district gets the plain binding.
		if(Global.districtName.equals("四川")){
			findViewById(R.id.bt_topbar_back).setVisibility(View.GONE);
			topbar.noticeBindData();
			addTopbarText();
		} else {
			topbar.bindData();
		}

		initTheme();
	}

	private void initTheme() {

		// Falls back to the app's own resources when Global holds no theme. Each getIdentifier
		// below returns 0 for a name absent from pkgName, and getDrawable or getColor then throws
		// Resources.NotFoundException.
		if (themeResources == null)
			themeResources = getResources();

		findViewById(R.id.sys_set).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));

		findViewById(R.id.sys_set_district).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier(
						"sp_drawdown_bg", Global.DRAWABLE, pkgName)));

		((TextView) findViewById(R.id.sys_set_text))
				.setTextColor(themeResources.getColor(themeResources
						.getIdentifier("panel_text_color", Global.COLOR,
								pkgName)));

		findViewById(R.id.sys_set_spinner_layout).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier(
						"sys_set_sp_bg_q", Global.DRAWABLE, pkgName)));

		findViewById(R.id.sys_set_bottom_layout).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier(
						"sys_set_botton_bg", Global.DRAWABLE, pkgName)));

		final Button cancleButton = (Button) findViewById(R.id.sys_btn_cancle);
		final Button okButton = (Button) findViewById(R.id.sys_btn_submit);

		cancleButton
				.setBackgroundDrawable(themeResources.getDrawable(themeResources
						.getIdentifier("btn_sys_set_cancle_selector",
								Global.DRAWABLE, pkgName)));

		cancleButton.setTextColor(themeResources.getColor(themeResources
				.getIdentifier("normal_text_color", Global.COLOR, pkgName)));

		okButton.setBackgroundDrawable(themeResources.getDrawable(themeResources
				.getIdentifier("btn_sys_set_selector", Global.DRAWABLE, pkgName)));

		okButton.setTextColor(themeResources.getColor(themeResources
				.getIdentifier("button_text_color", Global.COLOR, pkgName)));

	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		systemListView = (ListView) findViewById(android.R.id.list);

		systemAdapter = new SystemListAdapter();
		systemListView.setAdapter(systemAdapter);

		systemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// On the first tap, the tapped row becomes lastSelectedItem, so the clearing step
				// below leaves it alone.
				if (lastSelectedItem == null)
					lastSelectedItem = systemList.get(position);

				// A second tap on a selected row deselects it and drops login.
				if ((Boolean) systemList.get(position).get("isSelected") == true) {
					systemList.get(position).put("isSelected", false);
					login = null;
				} else {
					systemList.get(position).put("isSelected", true);

					if (login == null)
						login = new Login();

					// systemId was filled from getAreaId(). toString then parseLong turns it back
					// into a long, so the value must be numeric.
					login.setSysId(Long.parseLong(systemList.get(position)
							.get("systemId").toString()));
					login.setSysName(systemList.get(position).get("systemName")
							.toString());
				}

				// Example: row A is selected and row B is tapped. B turns true and login takes B's
				// id and name, then A is cleared here. Tapping B again turns B false and sets
				// login to null.
				if (lastSelectedItem != systemList.get(position)) {
					lastSelectedItem.put("isSelected", false);
				}
				lastSelectedItem = systemList.get(position);

				systemAdapter.notifyDataSetChanged();
			}
		});
	}

	private void addTopbarText() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_topbar_home);
		TextView tv = new TextView(this);
		tv.setText("选择系统");
		tv.setTextSize(18);
		tv.setTextColor(themeResources.getColor(themeResources
				.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
		// Padding is in pixels, 20 on the left only.
		tv.setPadding(20, 0, 0, 0);
		ll.addView(tv);
	}

	/**
	 * 获得数据
	 */
	private void getData() {
		Util.showDialogProgress(activity, "请稍候", "数据加载中...");

		// A task that is not FINISHED blocks a second one, so only one load runs at a time.
		if (loadDataAsyncTask != null) {
			AsyncTask.Status status = loadDataAsyncTask.getStatus();

			if (status != AsyncTask.Status.FINISHED)
				return;
		}

		loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}

	/**
	 * 初始化界面
	 */
	public void initView() {

		searchBarLayout = (LinearLayout) findViewById(R.id.system_name_input_layout);

		noteLayout = (LinearLayout) findViewById(R.id.sys_set_note);

		// 获取确认和取消按钮
		btn_submit = (Button) findViewById(R.id.system_set_summit);
		searchEdit = (EditText) findViewById(R.id.sysset_system_name_edit);

		spText = (TextView) findViewById(R.id.sys_set_text);

		btn_cancle = (Button) findViewById(R.id.system_set_cancle);
		searchButton = (Button) findViewById(R.id.system_set_search);

		districtLayout = (LinearLayout) findViewById(R.id.sys_set_district);
		/*
		 * 查询业务
		 */
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is captured before the field is cleared, because the worker thread
				// reads searchContent later.
				searchContent = searchEdit.getText().toString();
				getSearchData();
				searchEdit.setText("");
			}
		});
		/* 取消业务 */
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/* 显示地区 */
		spText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the drop-down hides the search bar and note. Closing it shows both
				// again, whether or not a region was chosen.
				if(hide){
					districtLayout.setVisibility(View.VISIBLE);
					searchBarLayout.setVisibility(View.GONE);
					noteLayout.setVisibility(View.GONE);
					
					hide=false;
				} else {
					districtLayout.setVisibility(View.GONE);
					searchBarLayout.setVisibility(View.VISIBLE);
					noteLayout.setVisibility(View.VISIBLE);
					
					hide=true;
				}
			}
		});
		/* 确认业务 */
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// login is non-null only while a row is selected. Deselecting a row or picking a
				// new region sets it back to null.
				if (login != null) {
					// 系统信息按编号保存进sp文件，防止多账户时互相覆盖
				 sharePref.edit().putString("systemName_" + num, login.getSysName()).commit();
				 sharePref.edit().putLong("systemId_" + num, login.getSysId()).commit();
					// 当前登录系统
					sharePref.edit().putString("system_" + num, login.getSysName()).commit();
					// 系统数量
					sharePref.edit().putInt("SysCount", num).commit();
					// 最近使用系统
					sharePref.edit().putInt("lastSysNum", num).commit();

					Log.i("选系统", login.toString());
					Log.i("here", "" + System.currentTimeMillis());
					// 初始化Connector
					Connector.init();
					finish();
				} else {
					Toast.makeText(activity, "请选择系统", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 获取查询地区或用户的数据
	 */
	private void getSearchData() {
		Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		/* 查询业务 */
		new UpdateSearchDataThread().start();
	}

	/**
	 * 获取地区或用户列表
	 */
	private class UpdateSearchDataThread extends Thread {

		@Override
		public void run() {
			// An empty query posts 1001 for a toast and makes no request.
			if (!searchContent.equals("")) {
				// -1 is passed as districtId and 1 as flag.
				initSearchData(-1, searchContent, 1);
			} else {
				handler.sendEmptyMessage(1001);
			}
			// Runs from the worker thread right after the message is posted, possibly before
			// loginHandler has handled it.
			Util.dismissDialogProgress();
		}

	}

	/**
	 * Same as initSearchData except the third argument to searchSysList is always 1; flag is not
	 * used. The rows are built apart and message 1002 swaps them into systemList on the UI thread.
	 */
	public void searchSystemList(long districtId, String content, int flag) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		pdSys = loginService.searchSysList(districtId, content,
				1, 5, 1);
		Log.i("AAA", "pdSys:" + JSON.toJSONString(pdSys));
		// When the service returns null no message is sent, so the old rows stay on screen.
		if (pdSys != null) {

			int size = pdSys.getList().size();

			for (int i = 0; i < size; i++) {
				Login item = (Login) pdSys.getList().get(i);

				Map<String, Object> map = new HashMap<String, Object>();
				// Each Login contributes its area id and area name as the row's systemId and
				// systemName.
				map.put("systemId", item.getAreaId());
				map.put("systemName", item.getAreaName());
				map.put("isSelected", false);

				rows.add(map);
			}

			// rows is a new list handed over by reference. The worker never touches it again, so
			// only the UI thread reads it.
			handler.obtainMessage(1002, rows).sendToTarget();
		}
	}

	/**
	 * 判断是否有返回键
	 * 显示/隐藏地区下拉列表
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back with the drop-down open closes it and consumes nothing further. Only
			// districtLayout is hidden here, and searchBarLayout and noteLayout keep the
			// visibility the label toggle gave them.
			if (!hide){
				districtLayout.setVisibility(View.GONE);
				
				hide=true;
				return false;
			}
			else {
				return super.onKeyDown(keyCode, event);
			}
		}
		// Every key other than back returns false without reaching super.
		return false;

	}

	private void initDistrict() {

		// Inflated without a parent, then attached to districtLayout below.
		view = getLayoutInflater().inflate(R.layout.dispatch_pop_win, null);

		lv = ((ListView) view.findViewById(R.id.dispatch_pop_win_list));
		adapter = new ListAdapter();
		
		lv.setFocusable(false);
		// Row clicks are taken by each row's own layout listener in ListAdapter, not by the list's
		// choice handling.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(adapter);

		lv.setFocusableInTouchMode(true);

		// Added once per 2000 message, which getList sends at most once per onCreate.
		districtLayout.addView(view);
		
		//显示地区界面
		getPopList();
	}

	/*功能描述：下载"地区"界面数据*/
	private void getList() {
		Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		new Thread() {
			@Override
			public void run() {
				try {
					String path = "/data/data/" + context.getPackageName()
							+ "/"+fileName;
					File file = new File(path);
					// 获取服务器中的xml文件
					HttpClient client = new DefaultHttpClient();
					// The request goes to Global.getSystemUrl(), and the whole body is copied line
					// by line into the file.
					HttpGet request = new HttpGet(Global.getSystemUrl());
					HttpResponse response = client.execute(request);// 向服务器中发送一个请求
					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));// 读取这个文件输入流
					BufferedWriter os = new BufferedWriter(new FileWriter(file));// 存储
					// ，创建这个文件，使用输出流向这个文件中进行操作
					StringBuffer sb = new StringBuffer("");
					String line = "";
					// readLine strips line endings, so each line is written back followed by CRLF.
					while ((line = in.readLine()) != null) {
						os.write(line);

						Log.i("搜索系统", "" + line);
						System.out.println("line:" + line);
						os.write("\r\n");
					}
					in.close();
					os.close();

					Util.dismissDialogProgress();
					// 2000 is sent only after both streams are closed, so the drop-down is built
					// from a complete file. On any exception nothing is sent and no drop-down
					// appears, but the progress dialog is still dismissed.
					handler.sendEmptyMessage(2000);
				} catch (Exception e) {

					Util.dismissDialogProgress();
				} finally {
					Util.dismissDialogProgress();
				}
			}

		}.start();

	}
	
	private void getPopList() {
			
		AddressService as = new AddressService(this);
		// The field is replaced by a new list. ListAdapter reads the field on each call, so
		// notifyDataSetChanged shows the new rows.
		addressList = as.getAddressList();
		adapter.notifyDataSetChanged();
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View convrentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dispatch_pop_win_list_item, null);
			LinearLayout ll1 = ((LinearLayout) convrentView
					.findViewById(R.id.dispatch_pop_win_list_item_lay));
			
			TextView tv = ((TextView) convrentView
					.findViewById(R.id.dispatch_pop_win_list_item_title));

			tv.setText(addressList.get(position).getName());
			// The position is stored as a tag and read back in the listener through toString and
			// parseInt.
			ll1.setTag(position);
			ll1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int p = Integer.parseInt(v.getTag().toString());
					// 动态改变标题
					spText.setText(addressList.get(p).getName());
					districtLayout.setVisibility(View.GONE);
					
					hide=true;
					
					if (areaGroupLst != null) {
						areaGroupLst.clear();
					}

					if (areaChildLst != null) {
						areaChildLst.clear();
					}

					// Rows from the previous region are dropped, and the list is told; a system
					// picked there is no longer chosen.
					systemList.clear();
					systemAdapter.notifyDataSetChanged();
					login = null;
					
					
					// Runs before the new region's address and port are committed below.
					Connector.init();
					
					String address = addressList.get(p).getAddress();
					int port = addressList.get(p).getPort();
					String platKey = addressList.get(p).getPlatformKey();
					String area = addressList.get(p).getName();
					Log.i("area", area);
					// Keys end with num, like the system keys written by the submit button.
					sharePref.edit().putString("systemAddress_" + num, address).commit();
					sharePref.edit().putInt("systemPort_" + num, port).commit();
					sharePref.edit().putString("systemPlat_" + num, platKey).commit();
					sharePref.edit().putString("systemArea_" + num, area).commit();
					
					// mHandler reads these keys back into Global on the UI thread and shows the
					// search bar.
					mHandler.sendEmptyMessage(0);
				}
			});

			return convrentView;

		}

	}
	
	/**
	 * 根据地区id查找系统
	 * @param districtId 地区id
	 * @param areaName 用户输入的需要查找的名称
	 * @param flag 判断是通过“选择地区”还是输入系统名称来查找系统
	 * */
	private void initSearchData(long districtId,String areaName,int flag) {

		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

		// Unlike searchSystemList, flag is passed through to the service unchanged. The 5 and 1
		// arguments are the same in both.
		pdSys = loginService.searchSysList(districtId, areaName, flag, 5, 1);
		Log.i("AAA", "pdSys:" + JSON.toJSONString(pdSys));
		if (pdSys != null) {

			int size = pdSys.getList().size();

			for (int i = 0; i < size; i++) {
				Login item = (Login) pdSys.getList().get(i);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("systemId", item.getAreaId());
				map.put("systemName", item.getAreaName());
				map.put("isSelected", false);

				rows.add(map);
			}

			handler.obtainMessage(1002, rows).sendToTarget();
		}

	}

	/**
	 * 处理消息
	 */
	class loginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 登陆失败
			case 0: {
				Toast.makeText(activity, "登录失败, 该用户不在选择的系统中", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			case 1: {
				Toast.makeText(activity, "连接失败，请检查网络设置.", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			case 1001: {
				Utils.showToast(activity, "请输入搜索内容");
				break;
			}

			case 1002: {
				// The rows are replaced rather than appended, so each search shows only its own
				// results.
				systemList.clear();
				systemList.addAll((List<Map<String, Object>>) msg.obj);
				systemAdapter.notifyDataSetChanged();
				// The note is hidden only when at least one row arrived. An empty result leaves it
				// as it was.
				if (systemList.size() > 0) {
					noteLayout.setVisibility(View.GONE);
				}
				break;
			}

			case 1003: {
				Utils.showToast(activity, "请先选择地区");
				break;
			}
			case 2000: {
				initDistrict();
				break;
			}

			default:
				break;
			}
		}
	}

	/**
	 * 地区列表线程
	 */
	class ModuleThread extends Thread {

		long areaId;

		public ModuleThread(long areaId) {

			this.areaId = areaId;
		}

		@Override
		public void run() {
			super.run();
			// The result is kept in pdArea rather than posted to a handler.
			pdArea = loginService.getSysList(areaId,
					80, pageNum);

		}
	}

	/**
	 * 查询系统的线程
	 */
	class LoadDataAsyncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... arg0) {
			// doInBackground only starts an UpdateThread and returns 1 at once. The search and the
			// progress dismissal finish on that thread.
			new UpdateThread(-1, searchContent, 1).start();
			return 1;
		}
	}

	/**
	 * 查询系统的线程
	 */
	class UpdateThread extends Thread {

		private long districtId;
		private String searchContent;
		private int flag;

		public UpdateThread(long districtId, String content, int flag) {
			this.districtId = districtId;
			this.searchContent = content;
			this.flag = flag;
		}

		@Override
		public void run() {

			// The constructor's copy of the query is checked, not the activity field. An empty
			// query posts 1001.
			if (!"".equals(searchContent)) {
				System.out.println("districtId-->" + districtId);
				System.out.println("searchContent-->" + searchContent);
				System.out.println("flag-->" + flag);
				searchSystemList(districtId, searchContent, flag);
			} else {
				handler.sendEmptyMessage(1001);
			}

			Util.dismissDialogProgress();
		}
	}

}
