/*
 * Lets the user pick a server district and then a school system, and saves the choice under slot
 * num in the "UserInfo" preferences. On start a background thread downloads the district list to a
 * local file, and message 2000 then builds the district panel from that file. Picking a district
 * stores its address and port, copies them into Global through mHandler, and an UpdateThread loads
 * the areas; expanding an area loads its systems into that area's child list. Worker threads post
 * results back through loginHandler, whose message 2 refreshes the expandable list. Submitting
 * writes the chosen system under the slot and closes the activity.
 */
package com.selritia.oa_school.activity.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
 * 系统地址设置
 * 
 */
public class SysSetActivity extends Activity {
	/**
	 * Alias of this, so inner classes and worker threads can pass the activity without qualifying
	 * SysSetActivity.this.
	 */
	private Activity activity = this;

	// 获取系统和区域信息所用的bean-----------------------------------------
	private List<String> areaGroupLst = new ArrayList<String>();
	/**
	 * Index i of areaGroupLst is the area name of group i, and index i of areaChildLst holds that
	 * group's system names. The adapter reads both by group position, so they are changed together
	 * on the UI thread and must stay the same length.
	 */
	private List<List<String>> areaChildLst = new ArrayList<List<String>>();
	private LoginService loginService = new LoginService(activity);
	/**
	 * Last area page loaded; the click handlers use a group position to pick the matching Login
	 * from its list.
	 */
	private PageData pdAreaGroup = null;
	private PageData pdSys = null;
	/**
	 * Page number passed to getSysList each time an area's systems are loaded.
	 */
	private int pageNum = Global.pageNum;
	// -------------------------------------------------------------------

	private Login login = null;
	/**
	 * Built with the activity on the main thread, so its messages run on the UI thread even when
	 * worker threads send them.
	 */
	loginHandler handler = new loginHandler();
	private ExpandableListView exlv_set;
	private Button btn_submit;
	private ExlvAdapter mExlvAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Group and child of the checked row; -1 matches no position, so no checkbox is ticked until a
	 * system is clicked.
	 */
	private int parentId = -1;
	private int childId = -1;
	private ListView lv;
	private Spinner spinner;

	private Context context = this;

	// 按钮
	private Button btn_cancle;

	private FunctionModule mFModule = new FunctionModule(context);
	// 功能模块代号列表
	String tmp = "1,10,11,4,2,5,3,7";

	ListAdapter adapter;
	private List<Address> addressList = new ArrayList<Address>();
	/**
	 * Spinner entries: index 0 is a prompt, and index p stands for addressList entry p - 1.
	 */
	private String[] addressStrs;

	private TextView spText;
	private View view;
	private Context mContext = null;
	private String pkgName = "";// 包名
	private Resources themeResources = null;// 主题资源
	private TopBar topbar = null;// 上导航条
	private LinearLayout districtLayout;

	/**
	 * Runs on the main thread after a district is chosen. It reloads the address and port just
	 * saved for slot num into Global before getData, so the following area request goes to the new
	 * server. A missing key yields an empty address and port 0.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Global.address = "";
			Global.port = 0;
			Global.address = sharePref.getString("systemAddress_" + num, "");
			Global.port = sharePref.getInt("systemPort_" + num, 0);
			getData();
		}
	};

	/**
	 * Must run after setContentView, because the top bar and initTheme look up views from the
	 * sys_set layout.
	 */
	private void initAppContext() {
		pkgName = Global.pkgName;
		themeResources = Global.themeResources;
		topbar = new TopBar(SysSetActivity.this, themeResources, pkgName);
		// For this one district name the back button is hidden and a fixed title is added to the
		// top bar; every other district gets the standard bar.
		if (Global.districtName.equals("四川")) {
			// 隐藏掉返回键
			findViewById(R.id.bt_topbar_back).setVisibility(View.GONE);
			topbar.noticeBindData();
			addTopbarText();
		} else {
			topbar.bindData();
		}
		initTheme();
	}

	/**
	 * Each resource is looked up by name in themeResources under pkgName, so every named drawable
	 * and color must exist in the theme package or the lookup fails.
	 */
	private void initTheme() {
		findViewById(R.id.sys_set).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, pkgName)));
		findViewById(R.id.sys_set_district).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier(
						"sp_drawdown_bg", Global.DRAWABLE, pkgName)));
		((TextView) findViewById(R.id.sys_set_text)).setTextColor(themeResources
				.getColor(themeResources.getIdentifier("panel_text_color",
						Global.COLOR, pkgName)));
		findViewById(R.id.sys_set_spinner_layout).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier(
						"sys_set_sp_bg_q", Global.DRAWABLE, pkgName)));
		findViewById(R.id.sys_set_bottom_layout).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier(
						"sys_set_botton_bg", Global.DRAWABLE, pkgName)));
		Button cancleButton = ((Button) findViewById(R.id.sys_btn_cancle));
		Button okButton = (Button) findViewById(R.id.sys_btn_submit);
		cancleButton
				.setBackgroundDrawable(themeResources.getDrawable(themeResources
						.getIdentifier("btn_sys_set_cancle_selector",
								Global.DRAWABLE, pkgName)));
		cancleButton.setTextColor(themeResources.getColor(themeResources
				.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
		okButton.setBackgroundDrawable(themeResources
				.getDrawable(themeResources.getIdentifier(
						"btn_sys_set_selector", Global.DRAWABLE, pkgName)));
		okButton.setTextColor(themeResources.getColor(themeResources
				.getIdentifier("button_text_color", Global.COLOR, pkgName)));

	}

	/**
	 * 添加标题
	 */
	private void addTopbarText() {
		// Appends the title as a new TextView after whatever the home area of the top bar already
		// holds.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_topbar_home);
		TextView tv = new TextView(SysSetActivity.this);
		tv.setText("选择系统");
		tv.setTextSize(18);
		tv.setTextColor(themeResources.getColor(themeResources.getIdentifier(
				"normal_text_color", Global.COLOR, pkgName)));
		tv.setPadding(20, 0, 0, 0);
		ll.addView(tv);
	}

	/**
	 * The "UserInfo" preferences; most keys written here end in the slot number num.
	 */
	private SharedPreferences sharePref;
	/**
	 * Preference slot being set up, read from the launching intent; submit can move it to an
	 * existing slot that already holds the same system.
	 */
	private int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sys_set);
		ActivityOperate.getAppManager().addActivity(this);
		sharePref = getSharedPreferences("UserInfo", MODE_PRIVATE);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras, since getExtras() is used without a null check;
		// a missing "num" reads as 0.
		num = bundle.getInt("num");
		initAppContext();
		// initView runs before the download finishes, so initSpinner sees an empty addressList and
		// the spinner gets only its prompt entry.
		initView();
		// The address list is downloaded on a background thread. On success it posts message
		// 2000, which builds the district list from the saved file.
		new Thread() {
			public void run() {
				getList();
			}
		}.start();
	}

	@Override
	protected void onRestart() {
		// Clears the current server so the activity does not reuse an address from before it was
		// stopped; a new one is set only after a district is picked again.
		Global.address = "";
		Global.port = 0;
		super.onRestart();
	}

	/**
	 * Called on the UI thread from mHandler. The adapter is replaced on each call, and the
	 * progress dialog stays up until UpdateThread dismisses it.
	 */
	private void getData() {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中..."); // 显示加载dialog
		// sysOrArea -1 selects the area request; areaId -1 and sign 1 are passed through to
		// getAreaList unchanged.
		new UpdateThread(-1, -1, 1).start(); // 开启线程加载系统或者区域信息
		mExlvAdapter = new ExlvAdapter(activity); // 初始化
		exlv_set.setAdapter(mExlvAdapter);
		exlv_set.setGroupIndicator(null);
	}

	@Override
	public void onBackPressed() {
		// Dismisses the loading dialog in case a request is still running when the user leaves.
		Util.dismissDialogProgress();
		super.onBackPressed();
	}

	public void initView() {

		// 初始化控件
		exlv_set = (ExpandableListView) findViewById(R.id.sys_exlv_set);
		btn_submit = (Button) findViewById(R.id.sys_btn_submit);

		spinner = (Spinner) findViewById(R.id.district_select);

		spText = (TextView) findViewById(R.id.sys_set_text);

		btn_cancle = (Button) findViewById(R.id.sys_btn_cancle);

		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 区域选择
		spText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// hide true means the district panel is hidden and the expandable list is shown;
				// each click swaps the two.
				if (hide) {
					districtLayout.setVisibility(View.VISIBLE);
					exlv_set.setVisibility(View.GONE);
					hide = false;
				} else {
					districtLayout.setVisibility(View.GONE);
					exlv_set.setVisibility(View.VISIBLE);
					hide = true;
				}
			}
		});

		exlv_set.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// An area's systems are fetched only the first time its group is clicked, while
				// its child list is still empty. The Login at the same index in pdAreaGroup
				// supplies the area id.
				Login login = (Login) pdAreaGroup.getList().get(groupPosition);
				// 该区域的系统列表尚未加载时才去获取
				if (areaChildLst.get(groupPosition).size() == 0) {
					new UpdateThread(0, login.getAreaId(), groupPosition)
							.start();
				}
				// Returning false lets the list expand or collapse the group as usual.
				return false;
			}
		});

		exlv_set.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Looks through every stored system page whose "sign" equals this group and takes
				// the Login at the clicked child index. There is no break, so the last matching
				// page wins.
				for (int i = 0; i < allSystems.size(); i++) {
					if ((Integer) allSystems.get(i).get("sign") == groupPosition) {
						login = (Login) ((PageData) allSystems.get(i).get("pd"))
								.getList().get(childPosition);
					}
				}
				Login login = (Login) pdAreaGroup.getList().get(groupPosition);
				// Recorded so getChildView ticks only this row; message 2 then redraws the list.
				parentId = groupPosition;
				childId = childPosition;
				handler.sendEmptyMessage(2);
				return false;
			}
		});

		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// login is set only by a child click, so submitting before choosing a system just
				// shows a toast.
				if (login != null) {
					mFModule.setFunctionModule(tmp);
					// 如果已经包含这个系统，那变更选择的序号
					int witch = checkSysValue(num, login.getSysId());
					if (witch != -1) {
						num = witch;
					}
					// Each key is written and committed separately. The per-slot keys use the
					// possibly updated num, while the "lastSelected" keys have no slot suffix.
					sharePref.edit()
							.putString("system_" + num, login.getSysName())
							.commit();

					sharePref.edit()
							.putString("lastSelectedSystemName_",
									login.getSysName()).commit();
					sharePref.edit()
							.putLong("lastSelectedSystemId_",
									login.getSysId()).commit();

					sharePref
							.edit()
							.putLong("systemId_" + num, login.getSysId())
							.commit();
					sharePref
							.edit()
							.putString("systemName_" + num, login.getSysName())
							.commit();
					sharePref
							.edit()
							.putString("WebServerPath_" + num,
									login.getSysSite()).commit();
					// 设置当前登陆系统编号
					sharePref.edit().putInt("lastLoginSystem_", num).commit();
					// 网络设置
					Connector.init();
					finish();
				} else {
					Toast.makeText(activity, "请选择系统", Toast.LENGTH_SHORT).show();
				}
			}
		});
		initSpinner();
	}

	private void initSpinner() {
		// The array is one longer than addressList so position 0 can hold the prompt; any slots
		// after it stay null until filled.
		addressStrs = new String[addressList.size() + 1];
		addressStrs[0] = "请选择地区";
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				SysSetActivity.this, R.layout.spinner, addressStrs);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		spinner.setAdapter(spinnerAdapter);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id) {
				if (areaGroupLst != null) {
					areaGroupLst.clear();
				}
				if (areaChildLst != null) {
					areaChildLst.clear();
				}
				// Position 0 is the prompt: it only clears the lists. Position p uses addressList
				// entry p - 1, e.g. position 3 saves the address of entry 2 under slot num.
				if (position != 0) {
					Connector.init();
					final String address = addressList.get(position - 1)
							.getAddress();
					final int port = addressList.get(position - 1).getPort();
					sharePref.edit()
							.putString("systemAddress_" + num, address)
							.commit();
					sharePref.edit().putInt("systemPort_" + num, port).commit();
					// The saved values are read back by mHandler on the main thread, which then
					// starts the area request.
					mHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Returns the first slot from 0 to num inclusive whose stored system id equals sysValue, or
	 * -1. For num 2 with systemId_1 equal to sysValue, it returns 1. An unset slot reads as 0, so
	 * a sysValue of 0 matches the first unset slot.
	 */
	private int checkSysValue(int num, long sysValue) {

		int tmp;
		tmp = -1;
		for (int i = 0; i <= num; i++) {
			long systemId = sharePref.getLong("systemId_" + i, 0);
			if (systemId == sysValue) {
				tmp = i;
				break;
			}
		}
		return tmp;
	}

	/**
	 * 初始化区域信息
	 * 
	 * @param areaId
	 * @param sign
	 */
	public void initAreaGroup(long areaId, int sign) {
		// Runs on an UpdateThread. A null page sends no message, so the list stays as it was.
		pdAreaGroup = loginService.getAreaList(areaId, sign);
		if (pdAreaGroup != null) {
			// A record count of -9999 is the failure value from getAreaList and leads to the
			// connection-failure toast.
			if (pdAreaGroup.getRecordCount() != -9999) {
				// The groups are added on the UI thread, where the lists are read and cleared,
				// before message 2 tells the list.
				final PageData groups = pdAreaGroup;
				runOnUiThread(new Runnable() {
					public void run() {
						for (int i = 0; i < groups.getList().size(); i++) {
							Login login = (Login) groups.getList().get(i);
							areaGroupLst.add(login.getAreaName()); // 区域名称集合
							List<String> item = new ArrayList<String>();
							areaChildLst.add(item);
						}
					}
				});
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	private List<Map<String, Object>> allSystems = new ArrayList<Map<String, Object>>();

	/**
	 * 初始化系统信息
	 * 
	 * @param areaId
	 * @param position
	 * @param pageNum
	 */
	public void initSys(long areaId, int position, int pageNum) {
		// Runs on an UpdateThread; 80 is passed through to getSysList with the area id and page.
		pdSys = loginService.getSysList(areaId, 80, pageNum);

		// Each load adds an entry that pairs the page with its group position, even when the page
		// is null; the child click looks pages up by this "sign".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pd", pdSys);
		map.put("sign", position);
		allSystems.add(map);

		if (pdSys != null) {
			final List<String> item = new ArrayList<String>();
			for (int i = 0; i < pdSys.getList().size(); i++) {
				Login login = (Login) pdSys.getList().get(i);
				item.add(login.getSysName());
			}
			final int group = position;
			runOnUiThread(new Runnable() {
				public void run() {
					// set() rather than add(), because initAreaGroup already reserved this index.
					// The lists are cleared on the UI thread too; if another district cleared
					// them in between, the index is gone and these rows are dropped.
					if (group < areaChildLst.size()) {
						areaChildLst.set(group, item);
					}
				}
			});
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Turns worker results into UI work: 0 and 1 show toasts, 2 refreshes the expandable list, and
	 * 2000 builds the district panel after the download.
	 */
	class loginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 登录失败
				Toast.makeText(activity, "登录失败, 该用户不在选择的系统中",
						Toast.LENGTH_SHORT).show();
				break;
			case 1: // 连接失败
				Toast.makeText(activity, "连接失败，请检查网络设置.", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2: // 更新参数设置列表
				mExlvAdapter.notifyDataSetChanged();
				break;
			// Sent by getList only after the address file has been fully written.
			case 2000:
				initDistrict();
				break;
			}
		}
	}

	/**
	 * sysOrArea -1 loads the area groups; any other value loads the systems of areaId into group
	 * sign. The progress dialog is dismissed after either request.
	 */
	class UpdateThread extends Thread {
		int sysOrArea = -1;
		long areaId;
		int sign;

		public UpdateThread(int sysOrArea, long areaId, int sign) {
			this.sysOrArea = sysOrArea;
			this.areaId = areaId;
			this.sign = sign;
		}

		@Override
		public void run() {
			if (sysOrArea == -1) {
				initAreaGroup(areaId, sign);
			} else {
				initSys(areaId, sign, pageNum);
			}
			// Reached even when the request yielded nothing, so the loading dialog never stays up
			// after the thread ends.
			Util.dismissDialogProgress();
		}
	}

	/**
	 * 区域及系统列表适配器
	 * 
	 */
	public class ExlvAdapter extends BaseExpandableListAdapter {
		Activity activity;

		/**
		 * Reads the activity's shared areaGroupLst and areaChildLst directly, so the lists must be
		 * changed on the UI thread before message 2 asks for a refresh.
		 */
		public ExlvAdapter(Activity a) {
			activity = a;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return areaChildLst.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return areaChildLst.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			String string = areaChildLst.get(groupPosition).get(childPosition);
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.sys_set_item, null);
			TextView tv_name = (TextView) itemView
					.findViewById(R.id.sys_item_tv_name);
			CheckBox cb_check = (CheckBox) itemView
					.findViewById(R.id.sys_item_cb_check);
			// The tick follows parentId and childId rather than any view state, because a new row
			// view is inflated for every call.
			if (groupPosition == parentId && childPosition == childId) {
				cb_check.setChecked(true);
			} else {
				cb_check.setChecked(false);
			}
			tv_name.setText(string);

			return itemView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return areaGroupLst.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return areaGroupLst.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			System.out
					.println("------------------------------------------"
							+ groupPosition);
			String string = areaGroupLst.get(groupPosition);
			View v = LayoutInflater.from(activity).inflate(
					R.layout.district_item, null);
			TextView districtName = (TextView) v
					.findViewById(R.id.district_item_name);
			LinearLayout ll = (LinearLayout) v
					.findViewById(R.id.expandableListView_item);
			districtName.setText(string);
			// The row background shows arrow_down while the group is open and arrow_up while it is
			// closed.
			if (isExpanded) { // ture is Expanded or false not
				ll.setBackgroundResource(R.drawable.arrow_down);
			} else {
				ll.setBackgroundResource(R.drawable.arrow_up);
			}
			return v;
		}

		public TextView getGroupView(String s) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 42);
			TextView text = new TextView(activity);
			text.setLayoutParams(lp);
			text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			text.setPadding(80, 2, 0, 0);
			text.setTextColor(Color.rgb(50, 50, 50));
			text.setTextSize(16);
			text.setText(s);
			return text;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the district panel is open, Back only closes it and shows the system list again.
		// Otherwise the key goes to the default handling, which leaves the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!hide) {
				districtLayout.setVisibility(View.GONE);
				exlv_set.setVisibility(View.VISIBLE);
				hide = true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

		// Keys other than Back, and Back that only closed the panel, are not passed on to the
		// superclass.
		return false;
	}

	private void initPopupWindow() {
		view = getLayoutInflater().inflate(R.layout.dispatch_pop_win, null);
		pop = new PopupWindow(view, spText.getLayoutParams().width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);

		lv = (ListView) view.findViewById(R.id.dispatch_pop_win_list);

		adapter = new ListAdapter();
		lv.setFocusable(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(adapter);
		lv.setFocusableInTouchMode(true);
		getPopList();
	}

	/**
	 * Runs on the UI thread once the download is saved. It adds the district list to the district
	 * panel and then fills addressList from the file.
	 */
	private void initDistrict() {
		districtLayout = (LinearLayout) findViewById(R.id.sys_set_district);
		view = getLayoutInflater().inflate(R.layout.dispatch_pop_win, null);
		lv = (ListView) view.findViewById(R.id.dispatch_pop_win_list);
		adapter = new ListAdapter();
		lv.setFocusable(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(adapter);
		lv.setFocusableInTouchMode(true);
		districtLayout.addView(view);
		getPopList();
	}

	/**
	 * Shows one row per addressList entry; a row click does the same work as a spinner choice,
	 * without the prompt offset.
	 */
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
			View itemView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dispatch_pop_win_list_item, null);

			LinearLayout ll = (LinearLayout) itemView
					.findViewById(R.id.dispatch_pop_win_list_item_lay);
			TextView tv = (TextView) itemView
					.findViewById(R.id.dispatch_pop_win_list_item_title);
			tv.setText(addressList.get(position).getName());

			// The row's position is stored as its tag, so the click handler reads it back from the
			// clicked view.
			ll.setTag(position);
			ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Here p indexes addressList directly, unlike the spinner, where position 0 is
					// the prompt.
					int p = Integer.parseInt(v.getTag().toString());
					spText.setText(addressList.get(p).getName());
					districtLayout.setVisibility(View.GONE);
					exlv_set.setVisibility(View.VISIBLE);
					hide = true;
					if (areaGroupLst != null) {
						areaGroupLst.clear();
					}
					if (areaChildLst != null) {
						areaChildLst.clear();
					}
					Connector.init();
					final String address = addressList.get(p).getAddress();
					final int port = addressList.get(p).getPort();
					sharePref.edit()
							.putString("systemAddress_" + num, address)
							.commit();
					sharePref.edit().putInt("systemPort_" + num, port).commit();
					// Hands off to mHandler, which copies the saved address into Global and loads
					// the areas of the new server.
					mHandler.sendEmptyMessage(0);
				}
			});

			return itemView;
		}
	}

	private PopupWindow pop = null;
	private List<Map<String, String>> sysList = new ArrayList<Map<String, String>>();

	/**
	 * True while the district panel is hidden and the expandable list is visible.
	 */
	private boolean hide = true;

	/**
	 * Reads the addresses through AddressService and swaps in a new list object; ListAdapter reads
	 * the field each time, so the refresh shows the new entries.
	 */
	private void getPopList() {
		final AddressService as = new AddressService(this);
		addressList = as.getAddressList();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Name of the downloaded address list inside the app's data directory.
	 */
	String fileName = "address.xml";

	/**
	 * 从服务器下载系统地址列表并保存到本地文件
	 */
	private void getList() {
		// 设置下载文件要存储的地址，存储在手机文件夹下面
		String path = "/data/data/" + context.getPackageName() + "/"
				+ fileName;
		// The file is overwritten on each download, since FileWriter is opened without append.
		File file = new File(path);
		HttpClient client;
		HttpGet request;
		HttpResponse response;
		BufferedReader in;
		BufferedWriter os;
		try {
			client = new DefaultHttpClient();
			request = new HttpGet(Global.getSystemUrl());
			response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			os = new BufferedWriter(new FileWriter(file));
		} catch (Exception e) {
			// If the request or file cannot be opened, the method ends without message 2000, so
			// the district panel is never built.
			return;
		}
		try {
			StringBuffer xmlBuffer = new StringBuffer("");
			String line = "";
			while ((line = in.readLine()) != null) {
				os.write(line);
				// Right after the line that contains this district text, two extra Sys entries are
				// written, each on its own line.
				if (line.contains("广东珠海斗门")) {
					os.write("\r\n");
					// 测试服务器
					os.write("<Sys name=\"测试系统\" address=\"203.0.113.10\" port=\"9098\" versionCode=\"34\"></Sys>");
					os.write("\r\n");
					// 本地服务器
					os.write("<Sys name=\"开发测试系统\" address=\"192.168.8.228\" port=\"9981\" versionCode=\"34\"></Sys>");
				}
				// Every line read, including the inserted entries, ends with CRLF in the saved
				// file.
				os.write("\r\n");
			}
			in.close();
			os.close();
			// Sent only after both streams close, so initDistrict reads a complete file; a failure
			// while copying sends nothing.
			handler.sendEmptyMessage(2000);
		} catch (Exception ignore) {
		}
	}

}
