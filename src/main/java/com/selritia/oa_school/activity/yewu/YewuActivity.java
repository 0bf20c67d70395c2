/*
 * Runs one screen with two layouts: the main layout with its create, pending and search tabs, and
 * the detail layout for a single item. Every server call runs on a new thread that posts its
 * result to handler with a what code. handler then updates the shared fields list, places and
 * currentId on the UI thread. showMain and showDetail each call setContentView, so listeners are
 * rebound on every switch, and onDetail tells handler which layout's views exist. Workplaces load
 * once in onCreate, a successful deal reloads the detail, and a successful create returns to the
 * pending tab.
 */
package com.selritia.oa_school.activity.yewu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.yewu.WorkPlace;
import com.selritia.oa_school.datamodel.yewu.Yewu;
import com.selritia.oa_school.service.yewu.YewuService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 业务管理：新建业务（代办点）、待办列表、按客户和电话查询；详细中按状态开始、完成、签收结束办理
 */
public class YewuActivity extends Activity {
	/** 列表请求类型：待办（未完成）、查询（全部） */
	public static final int TYPE_PENDING = 0;
	/**
	 * This value is passed to getYewuList. load picks TYPE_SEARCH only when the search tab is
	 * active.
	 */
	public static final int TYPE_SEARCH = 1;
	/** 列表行取的字段：ID、客户、日期、状态 */
	private static final int LIST_FLAG = 0x1 | 0x4 | 0x20 | 0x100;
	/**
	 * These are the what codes for handler messages. Each background thread sends exactly one
	 * message.
	 */
	private static final int LIST = 0, PLACES = 1, CREATE = 2, DETAIL = 3, DEAL = 4;
	private static final int[] ITEMS = { R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6 };
	private static final int[] ZILIAO = { R.id.ziliao1, R.id.ziliao2, R.id.ziliao3, R.id.ziliao4, R.id.ziliao5, R.id.ziliao6 };

	private YewuService service;
	private List<Yewu> list = new ArrayList<Yewu>();
	private List<WorkPlace> places = new ArrayList<WorkPlace>();
	/**
	 * Holds the id of the selected radio button, not an index. It survives showMain, so returning
	 * from a detail reopens the same tab.
	 */
	private int tab = R.id.dispatch_rb_pending;
	/**
	 * Kept across layout rebuilds and restored into the search fields by showMain. The terms are
	 * sent only when the search tab is active.
	 */
	private String customer = "", phone = ""; // 查询条件
	/**
	 * True while the detail layout is shown. handler checks it before touching the list or the
	 * spinner, which exist only in the main layout.
	 */
	private boolean onDetail;
	/**
	 * Id of the item in the detail view. deal and the reload after a successful deal both use it.
	 */
	private long currentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		service = new YewuService(this);
		// The main layout is drawn before the workplace list arrives. The spinner starts empty and
		// is refilled when the PLACES message comes.
		showMain();
		new Thread() {
			public void run() {
				PageData data = null;
				try {
					data = service.getWorkPlaceList();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// data is null when the call threw, and handler then leaves places empty.
				handler.sendMessage(handler.obtainMessage(PLACES, data));
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		// On the detail layout, Back rebuilds the main layout instead of closing the activity.
		if (onDetail) {
			showMain();
		} else {
			super.onBackPressed();
		}
	}

	private static String today() {
		// Gives a yyyy-MM-dd string for the device's current date in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private String textOf(int id) {
		// Works for any TextView, including EditText fields, in whichever layout is current. The
		// id must exist in that layout.
		return ((TextView) findViewById(id)).getText().toString();
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	// ================= 新建 / 待办 / 查询 =================
	private void showMain() {
		// Replaces the whole view tree, so every lookup and listener below must be redone on each
		// call.
		setContentView(R.layout.yewu);
		onDetail = false;
		new TopBar(this).bindData();
		((RadioButton) findViewById(tab)).setChecked(true);
		View.OnClickListener tabs = new View.OnClickListener() {
			public void onClick(View v) {
				tab = v.getId();
				showTab();
				// The create tab has no list, so only the other two tabs fetch data.
				if (tab != R.id.dispatch_rb_apply) {
					load();
				}
			}
		};
		findViewById(R.id.dispatch_rb_apply).setOnClickListener(tabs);
		findViewById(R.id.dispatch_rb_pending).setOnClickListener(tabs);
		findViewById(R.id.dispatch_rb_serch).setOnClickListener(tabs);
		// Restores the last search terms after a rebuild.
		setText(R.id.search_customer, customer);
		setText(R.id.search_connectPhone, phone);
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The terms are saved into fields at click time, so load and later rebuilds use
				// them.
				customer = textOf(R.id.search_customer);
				phone = textOf(R.id.search_connectPhone);
				load();
			}
		});
		ListView lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(new ListAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the shared list, which matches the adapter because getCount
				// reads that same list.
				loadDetail(list.get(position).getId());
			}
		});
		// 新建页
		setText(R.id.jingbanren, UserInfo.userName);
		final Spinner workPlace = (Spinner) findViewById(R.id.workPlace);
		// Fills the spinner from whatever places holds now, which is empty until the PLACES
		// message arrives.
		fillPlaces();
		workPlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Copies the chosen workplace's phone into the form. create later sends this
				// field's text as the workplace phone.
				setText(R.id.workPlacePhone, places.get(position).getPhone());
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				create();
			}
		});
		// showTab runs after all setup, so the visible panels match tab even when tab was changed
		// before the rebuild.
		showTab();
		if (tab != R.id.dispatch_rb_apply) {
			load();
		}
	}

	private void fillPlaces() {
		// Spinner position i matches index i of places. create relies on this to pick the
		// workplace id.
		List<String> names = new ArrayList<String>();
		for (WorkPlace p : places) {
			names.add(p.getName());
		}
		ArrayAdapter<String> a = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(R.id.workPlace)).setAdapter(a);
	}

	/** 按页签显示新建表单、查询条和列表 */
	private void showTab() {
		// The create panel shows only on the apply tab, and the search bar, found through the
		// parent of the customer field, only on the search tab. The list shows on both of the
		// other tabs.
		findViewById(R.id.yewu_create).setVisibility(tab == R.id.dispatch_rb_apply ? View.VISIBLE : View.GONE);
		((View) findViewById(R.id.search_customer).getParent()).setVisibility(tab == R.id.dispatch_rb_serch ? View.VISIBLE : View.GONE);
		findViewById(R.id.listview).setVisibility(tab == R.id.dispatch_rb_apply ? View.GONE : View.VISIBLE);
	}

	private void load() {
		// Pending requests send empty filters, so terms typed on the search tab do not narrow the
		// pending list.
		final int type = tab == R.id.dispatch_rb_serch ? TYPE_SEARCH : TYPE_PENDING;
		final String c = type == TYPE_SEARCH ? customer : "";
		final String p = type == TYPE_SEARCH ? phone : "";
		Util.showDialogProgress(this, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				PageData data = null;
				try {
					// Always requests page Global.pageNum with size Global.pageSize. No further
					// pages are fetched here.
					data = service.getYewuList(type, c, p, Global.pageSize, Global.pageNum, LIST_FLAG);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent before the progress dialog is dismissed. A null data means
				// the call failed.
				handler.sendMessage(handler.obtainMessage(LIST, data));
				Util.dismissDialogProgress();
			}
		}.start();
	}

	class ListAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// Row ids are positions. The click listener reads entries from list, not these ids.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = LayoutInflater.from(YewuActivity.this).inflate(R.layout.yewu_item, null);
			Yewu y = list.get(position);
			((TextView) row.findViewById(R.id.yewu_pending_item_customer)).setText(y.getCustomer());
			((TextView) row.findViewById(R.id.yewu_pending_item_status)).setText(y.getStatus());
			((TextView) row.findViewById(R.id.yewu_pending_item_dealDate)).setText(y.getDealDate());
			return row;
		}
	}

	/** 选中的复选框文字，以逗号连接 */
	private String checked(int[] ids) {
		// Example: if the boxes with texts A and C are checked, the loop gives "A,C". A comma is
		// added only between entries, never before the first one.
		String s = "";
		for (int id : ids) {
			CheckBox cb = (CheckBox) findViewById(id);
			if (cb.isChecked()) {
				s += (s.equals("") ? "" : ",") + cb.getText();
			}
		}
		return s;
	}

	private void create() {
		// Customer and phone are required. The trimmed check rejects blanks, but the untrimmed
		// text is what gets sent.
		if (textOf(R.id.customer).trim().equals("")) {
			Utils.showToast(this, "请填写客户姓名");
			return;
		}
		if (textOf(R.id.connectPhone).trim().equals("")) {
			Utils.showToast(this, "请填写联系电话");
			return;
		}
		int place = ((Spinner) findViewById(R.id.workPlace)).getSelectedItemPosition();
		// getSelectedItemPosition gives a negative value when nothing is selected, and places may
		// still be empty. Both cases send workplace id 0.
		final long placeId = place < 0 || place >= places.size() ? 0 : places.get(place).getId();
		String ziliao = checked(ZILIAO);
		// The typed ziliao text is appended after the checked boxes. For example, a checked "A"
		// plus a typed "B" gives "A,B".
		if (!textOf(R.id.ziliao).equals("")) {
			ziliao += (ziliao.equals("") ? "" : ",") + textOf(R.id.ziliao);
		}
		// Values are read on the UI thread before the worker starts, because views must not be
		// touched from a background thread. The order of v matches the argument positions in
		// createYewu below.
		final String[] v = { today(), textOf(R.id.customer), textOf(R.id.connectPhone), checked(ITEMS),
				textOf(R.id.changeItem), textOf(R.id.otherItem), ziliao, textOf(R.id.dealPay), textOf(R.id.workPlacePhone) };
		Util.showDialogProgress(this, "请稍候", "正在提交...");
		new Thread() {
			public void run() {
				// -1 remains when the call throws. handler treats any id not above 0 as a failure.
				long id = -1;
				try {
					id = service.createYewu(0, v[0], v[1], "", v[2], v[3], v[4], v[5], v[6], v[7], placeId, v[8],
							UserInfo.userId, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The long is boxed to Long here, and the CREATE branch unboxes it.
				handler.sendMessage(handler.obtainMessage(CREATE, id));
				Util.dismissDialogProgress();
			}
		}.start();
	}

	// ================= 详细与办理 =================
	private void loadDetail(final long id) {
		// Set before the request, so a later deal or reload targets this item.
		currentId = id;
		Util.showDialogProgress(this, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				Yewu y = null;
				try {
					y = service.getYewu(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(DETAIL, y));
				Util.dismissDialogProgress();
			}
		}.start();
	}

	/**
	 * Indexed by getStatusType, 0 to 3. ACTION has one entry fewer, so the last state gets no
	 * action button.
	 */
	private static final String[] STATUS = { "申请", "办理中", "待签收", "已完成" };
	private static final String[] ACTION = { "开始办理", "完成办理", "签收" };

	private void showDetail(final Yewu y) {
		setContentView(R.layout.yewu_detail);
		onDetail = true;
		new TopBar(this).bindData();
		// Example: state 2 shows status 待签收 and button 签收. It also reveals the signer rows and
		// enables their fields, with the date prefilled to today.
		final int state = y.getStatusType();
		setText(R.id.yewushoulihao, y.getDealId());
		setText(R.id.status, state >= 0 && state < STATUS.length ? STATUS[state] : "");
		setText(R.id.customer, y.getCustomer());
		setText(R.id.connectPhone, y.getConnectPhone());
		setText(R.id.start_time, y.getDealDate());
		setText(R.id.item1, y.getDealItems());
		setText(R.id.changeItem, y.getChangeItem());
		setText(R.id.otherItem, y.getOtherItem());
		setText(R.id.ziliao, y.getZiliao());
		setText(R.id.dealPay, y.getDealPayStr());
		setText(R.id.workPlaceName, y.getDaibandian());
		setText(R.id.workPlacePhone, y.getDaibanPhone());
		setText(R.id.jingbanren, y.getJingbanren());
		setText(R.id.shouliren, y.getDealer());
		setText(R.id.note, y.getNote());
		setText(R.id.fazhengren, y.getFazhengren());
		setText(R.id.qianshouren, y.getQianshouren());
		setText(R.id.qianshouPhone, y.getQianshouPhone());
		// The date is prefilled only while awaiting signing. Other states show the stored date.
		setText(R.id.qianshouDate, state == 2 ? today() : y.getQianshouDate());
		// note can be edited only at state 0, and startDeal is the only call that sends it.
		findViewById(R.id.note).setEnabled(state == 0);
		// status1 and status2 are shown from state 2 on, but their fields are editable only at
		// state 2.
		findViewById(R.id.status1).setVisibility(state >= 2 ? View.VISIBLE : View.GONE);
		findViewById(R.id.status2).setVisibility(state >= 2 ? View.VISIBLE : View.GONE);
		for (int id : new int[] { R.id.qianshouren, R.id.qianshouPhone, R.id.qianshouDate }) {
			findViewById(id).setEnabled(state == 2);
		}
		TextView deal = (TextView) findViewById(R.id.btn_deal);
		if (state >= 0 && state < ACTION.length) {
			deal.setText(ACTION[state]);
		} else {
			// Out-of-range states, including 3, hide the button. The listener is still attached,
			// but a GONE view cannot be clicked.
			deal.setVisibility(View.GONE);
		}
		deal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// state is the value from when the detail was drawn. The view is redrawn after
				// every successful deal, so it stays current.
				deal(state);
			}
		});
	}

	/** 按当前状态：开始办理、完成办理（本人为发证人）或签收结束 */
	private void deal(final int state) {
		// All field texts are read here on the UI thread. The signer values are sent only at state
		// 2.
		final String note = textOf(R.id.note);
		final String name = textOf(R.id.qianshouren), phone = textOf(R.id.qianshouPhone), date = textOf(R.id.qianshouDate);
		// Only the signer name is required. Phone and date may be left empty.
		if (state == 2 && name.trim().equals("")) {
			Utils.showToast(this, "请填写签收人");
			return;
		}
		// Copied so the worker uses the id current at the click, even if currentId changes
		// meanwhile.
		final long id = currentId;
		Util.showDialogProgress(this, "请稍候", "正在提交...");
		new Thread() {
			public void run() {
				boolean ok = false;
				try {
					if (state == 0) {
						ok = service.startDeal(id, note);
					} else if (state == 1) {
						ok = service.finishDeal(id, UserInfo.userId);
					} else {
						// Any state other than 0 and 1 lands here, but the button exists only for
						// states 0 to 2.
						ok = service.endDeal(id, name, phone, date);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// ok stays false when the call throws.
				handler.sendMessage(handler.obtainMessage(DEAL, ok));
				Util.dismissDialogProgress();
			}
		}.start();
	}

	/**
	 * Created in a field initializer on the main thread, so it handles messages on the main
	 * looper, where views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIST:
				// Cleared before the null check, so a failed load empties the list instead of
				// keeping old rows.
				list.clear();
				if (msg.obj == null) {
					Utils.showToast(YewuActivity.this, "加载数据失败");
				} else {
					for (Object o : ((PageData) msg.obj).getList()) {
						list.add((Yewu) o);
					}
				}
				// If a detail is open, the listview does not exist. The data still lands in list
				// and shows once showMain builds a new adapter.
				if (!onDetail) {
					((BaseAdapter) ((ListView) findViewById(R.id.listview)).getAdapter()).notifyDataSetChanged();
				}
				break;
			case PLACES:
				places.clear();
				if (msg.obj != null) {
					for (Object o : ((PageData) msg.obj).getList()) {
						places.add((WorkPlace) o);
					}
				}
				// As with the list, places is kept and the spinner is filled on the next showMain.
				if (!onDetail) {
					fillPlaces();
				}
				break;
			case CREATE:
				// Any id above 0 counts as created; 0 or -1 shows failure.
				if ((Long) msg.obj > 0) {
					Utils.showToast(YewuActivity.this, "新建成功");
					// Setting tab before showMain makes the rebuild open the pending list and load
					// it.
					tab = R.id.dispatch_rb_pending;
					showMain();
				} else {
					Utils.showToast(YewuActivity.this, "新建失败");
				}
				break;
			case DETAIL:
				if (msg.obj == null) {
					Utils.showToast(YewuActivity.this, "加载数据失败");
				} else {
					showDetail((Yewu) msg.obj);
				}
				break;
			case DEAL:
				if ((Boolean) msg.obj) {
					Utils.showToast(YewuActivity.this, "办理成功");
					// Reloading redraws the detail with the new state and its next action.
					loadDetail(currentId);
				} else {
					Utils.showToast(YewuActivity.this, "办理失败");
				}
				break;
			}
		}
	};
}
