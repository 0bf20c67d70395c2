/*
 * Manages member records in one activity that swaps between three layouts: a searchable list, a
 * detail view and a create/edit form. The page field records which layout is shown. Every server
 * call runs on its own thread and posts its result to a single handler under a what code. The
 * handler updates the shared lists and touches views only while page still shows the layout that
 * owns them. The form loads towns once, loads organics each time the category spinner changes, and
 * after a successful save reopens the detail of the returned id. Back from the detail or form
 * returns to the list and searches again.
 */
package com.selritia.oa_school.activity.huiyuan;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.huiyuan.Huiyuan;
import com.selritia.oa_school.datamodel.huiyuan.Organic;
import com.selritia.oa_school.datamodel.huiyuan.Town;
import com.selritia.oa_school.service.huiyuan.HuiyuanService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 会员管理：按单位名称、注册号查询会员列表，查看详细，新建与修改（镇街、按类别取所属机构）
 */
public class HuiyuanActivity extends Activity {
	/**
	 * LIST, DETAIL and SAVE serve both as handler what codes and as values of page. TOWNS and
	 * ORGANICS are used only as message codes.
	 */
	private static final int LIST = 0, DETAIL = 1, TOWNS = 2, ORGANICS = 3, SAVE = 4;
	/** 政治面貌，按位置提交 */
	private static final String[] POLITICAL = { "中共党员", "共青团员", "民主党派", "群众" };

	private HuiyuanService service;
	private List<Huiyuan> list = new ArrayList<Huiyuan>();
	private List<Town> towns = new ArrayList<Town>();
	private List<Organic> organics = new ArrayList<Organic>();
	private String danwei = "", zhucehao = ""; // 查询条件
	private int page = LIST; // 当前显示的页面
	private long currentId; // 详细、修改中的会员
	private Huiyuan editing; // 修改时的原内容（新建为 null）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		service = new HuiyuanService(this);
		// The list layout is built before the first search so the handler's LIST branch finds the
		// list view when the result arrives.
		showList();
		search();
	}

	@Override
	public void onBackPressed() {
		// Only the list page leaves the activity. From the detail or form page, the list is
		// rebuilt from the kept query strings and searched again, so a saved change shows up.
		if (page == LIST) {
			super.onBackPressed();
		} else {
			showList();
			search();
		}
	}

	/**
	 * Each page switch replaces the whole content view, which drops all views and listeners of the
	 * previous page. The top bar is therefore bound again for the newly set layout.
	 */
	private void setPage(int layout, int which) {
		setContentView(layout);
		page = which;
		new TopBar(this).bindData();
	}

	// ================= 列表 =================
	private void showList() {
		// The query fields are refilled from danwei and zhucehao, so returning to the list keeps
		// the last search.
		setPage(R.layout.huiyuan, LIST);
		((TextView) findViewById(R.id.search_danwei)).setText(danwei);
		((TextView) findViewById(R.id.search_zhucehao)).setText(zhucehao);
		ListView lv = (ListView) findViewById(R.id.listview);
		// A new adapter is made for each rebuilt list, but it reads the shared list, so the
		// previous results show at once while the new search runs.
		lv.setAdapter(new ListAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the shared list directly because the adapter's rows follow
				// list order.
				loadDetail(list.get(position).getId());
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The query strings are captured only here. Text typed without pressing search is
				// replaced by the previous query the next time the list is rebuilt.
				danwei = ((TextView) findViewById(R.id.search_danwei)).getText().toString();
				zhucehao = ((TextView) findViewById(R.id.search_zhucehao)).getText().toString();
				search();
			}
		});
		findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An id of 0 and a null item mean create, so editing is null and the form starts
				// empty.
				showCreate(0, null);
			}
		});
	}

	private void search() {
		// Always fetches the page given by Global.pageSize and Global.pageNum. An exception leaves
		// data null, which the handler reports as a load failure and shows as an empty list.
		Util.showDialogProgress(this, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				PageData data = null;
				try {
					data = service.getHuiyuanList(danwei, zhucehao, Global.pageSize, Global.pageNum);
				} catch (Exception e) {
					e.printStackTrace();
				}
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
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The item layout's root is cast to a TextView, and each row shows only the unit name.
			TextView row = (TextView) LayoutInflater.from(HuiyuanActivity.this).inflate(R.layout.huiyuan_item, null);
			row.setText(list.get(position).getDanwei());
			return row;
		}
	}

	// ================= 详细 =================
	private void loadDetail(final long id) {
		// currentId is set before the fetch so the modify button on the detail page edits this
		// same record.
		currentId = id;
		Util.showDialogProgress(this, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				Huiyuan item = null;
				try {
					item = service.getHuiyuan(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null item, whether from an exception or from the service, keeps the current
				// page and only shows a toast.
				handler.sendMessage(handler.obtainMessage(DETAIL, item));
				Util.dismissDialogProgress();
			}
		}.start();
	}

	/**
	 * The modify button passes currentId and this same item, so the form opens prefilled with what
	 * was just displayed.
	 */
	private void showDetail(final Huiyuan item) {
		setPage(R.layout.huiyuan_detail, DETAIL);
		setText(R.id.danwei, item.getDanwei());
		setText(R.id.worker, item.getWorker());
		setText(R.id.cardNo, item.getCardNo());
		setText(R.id.zhucehao, item.getZhucehao());
		setText(R.id.danganhao, item.getDanganhao());
		setText(R.id.zhuceziben, item.getZhuceziben());
		setText(R.id.txt_invalid_time, item.getExpDate());
		setText(R.id.txt_setup_time, item.getBuildDate());
		setText(R.id.regDate, item.getRegDate());
		setText(R.id.txt_sex, item.getSex());
		setText(R.id.txt_idcard, item.getIdCard());
		setText(R.id.homephone, item.getHomephone());
		setText(R.id.telphone, item.getTelphone());
		setText(R.id.txt_faxNum, item.getChuanzhen());
		setText(R.id.txt_status, item.getZhengzhi());
		setText(R.id.organicName, item.getOrganicName());
		setText(R.id.townName, item.getTownName());
		setText(R.id.place, item.getPlace());
		setText(R.id.workArea, item.getWorkArea());
		setText(R.id.workStatus, item.getWorkStatus());
		setText(R.id.txt_annual_verification_state, item.getCheckStatus());
		setText(R.id.txt_pay_time, item.getPayDate());
		setText(R.id.txt_addTime, item.getAddTime());
		setText(R.id.txt_adder, item.getAdder());
		// trim removes the joining space when one part is empty. For example, an updater of "" and
		// a time of "t" give " t", which shows as "t".
		setText(R.id.txt_updater, (item.getUpdater() + " " + item.getUpdateTime()).trim());
		setText(R.id.note, item.getNote());
		findViewById(R.id.btn_modify).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCreate(currentId, item);
			}
		});
	}

	/**
	 * Precondition: the id belongs to the layout last set by setPage; otherwise findViewById
	 * returns null.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private String textOf(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}

	// ================= 新建、修改 =================
	private void showCreate(long id, Huiyuan item) {
		// currentId is 0 for a new record and the record id for a modification. It is later sent
		// as the first argument of createHuiyuan.
		currentId = id;
		editing = item;
		setPage(R.layout.huiyuan_create, SAVE);
		Spinner political = (Spinner) findViewById(R.id.sp_political_status);
		ArrayAdapter<String> pa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, POLITICAL);
		pa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		political.setAdapter(pa);
		// These three date fields open a date picker on tap instead of relying on typed text.
		for (int res : new int[] { R.id.txt_licence_valid_time, R.id.txt_setup_time, R.id.regDate }) {
			findViewById(res).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pickDate((TextView) v);
				}
			});
		}
		final Spinner type = (Spinner) findViewById(R.id.sp_organic_type);
		// Any selection, including the spinner's own first selection when the form appears,
		// fetches the organics of that category. The ORGANICS branch of the handler may move this
		// spinner forward, which fires this listener again.
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadOrganics((String) type.getSelectedItem());
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		if (item != null) {
			setText(R.id.danwei, item.getDanwei());
			setText(R.id.worker, item.getWorker());
			setText(R.id.cardNo, item.getCardNo());
			setText(R.id.zhucehao, item.getZhucehao());
			setText(R.id.danganhao, item.getDanganhao());
			setText(R.id.zhuceziben, item.getZhuceziben());
			setText(R.id.txt_licence_valid_time, item.getExpDate());
			setText(R.id.txt_setup_time, item.getBuildDate());
			setText(R.id.regDate, item.getRegDate());
			// Sex and political status are matched by their display text, so they are preselected
			// only when the stored text equals an item exactly.
			select((Spinner) findViewById(R.id.sp_sex), item.getSex());
			setText(R.id.edit_idCardNo, item.getIdCard());
			setText(R.id.homephone, item.getHomephone());
			setText(R.id.telphone, item.getTelphone());
			setText(R.id.edit_faxNum, item.getChuanzhen());
			select(political, item.getZhengzhi());
			((CheckBox) findViewById(R.id.cb_isPay)).setChecked(item.getPayDate().equals("")); // 没有缴费日期即未缴费
			setText(R.id.place, item.getPlace());
			setText(R.id.workArea, item.getWorkArea());
			setText(R.id.note, item.getNote());
		}
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		// Towns are fetched every time the form opens. The handler fills the town spinner and
		// preselects the edited record's town name.
		new Thread() {
			public void run() {
				PageData data = null;
				try {
					data = service.getTownList();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(TOWNS, data));
			}
		}.start();
	}

	/** 下拉框中选中与文字相同的一项 */
	private void select(Spinner sp, String text) {
		// Every matching position is selected in turn, so with duplicate texts the last match
		// wins. When nothing matches, including when text is null, the current selection is kept.
		for (int i = 0; i < sp.getCount(); i++) {
			if (sp.getItemAtPosition(i).toString().equals(text)) {
				sp.setSelection(i);
			}
		}
	}

	/**
	 * Each category change starts a separate fetch. Results are applied in arrival order, and each
	 * one replaces organics.
	 */
	private void loadOrganics(final String category) {
		new Thread() {
			public void run() {
				PageData data = null;
				try {
					data = service.getOrganicList(category);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(ORGANICS, data));
			}
		}.start();
	}

	/** 镇街、所属机构的下拉框，显示名称 */
	private void fill(Spinner sp, List<String> names, String selected) {
		// towns and organics must stay in the same order as these spinner items, because save maps
		// the selected position back to an id through them.
		ArrayAdapter<String> a = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(a);
		select(sp, selected);
	}

	/**
	 * The picker opens on today's date and writes the chosen date as year-month-day with two-digit
	 * month and day. DatePicker months are zero-based, so month 2 and day 5 are written as -03-05.
	 */
	public void pickDate(final TextView tv) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				tv.setText(String.format("%d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void save() {
		// A blank or whitespace-only unit name stops the save before any request is made.
		if (textOf(R.id.danwei).trim().equals("")) {
			Utils.showToast(this, "请填写单位名称");
			return;
		}
		// A position outside the loaded list maps to id 0. This happens with -1 when a spinner has
		// no items, or when its list has not arrived yet.
		int organic = ((Spinner) findViewById(R.id.sp_organic)).getSelectedItemPosition();
		int town = ((Spinner) findViewById(R.id.town)).getSelectedItemPosition();
		final long organicId = organic < 0 || organic >= organics.size() ? 0 : organics.get(organic).id;
		final long townId = town < 0 || town >= towns.size() ? 0 : towns.get(town).id;
		// All form values are read on the main thread into a final array, so the worker below does
		// not touch any views. The array order must match the string parameters of createHuiyuan
		// as they are indexed in the call.
		final String[] v = { textOf(R.id.danwei), textOf(R.id.cardNo), textOf(R.id.worker), textOf(R.id.zhucehao),
				textOf(R.id.danganhao), textOf(R.id.zhuceziben), textOf(R.id.txt_licence_valid_time),
				textOf(R.id.txt_setup_time), textOf(R.id.homephone), textOf(R.id.telphone), textOf(R.id.edit_faxNum),
				textOf(R.id.place), textOf(R.id.regDate), textOf(R.id.edit_idCardNo), textOf(R.id.workArea),
				textOf(R.id.note), textOf(R.id.edit_invite_cost) };
		// Political status and sex are sent as spinner positions, so the order of POLITICAL and of
		// the sex items is what the server receives.
		final int zhengzhi = ((Spinner) findViewById(R.id.sp_political_status)).getSelectedItemPosition();
		final int sex = ((Spinner) findViewById(R.id.sp_sex)).getSelectedItemPosition();
		final boolean needPay = ((CheckBox) findViewById(R.id.cb_isPay)).isChecked();
		final long id = currentId;
		Util.showDialogProgress(this, "请稍候", "正在保存...");
		new Thread() {
			public void run() {
				// The result stays -1 if the call throws. The handler treats that, like any result
				// of zero or less, as a failed save.
				long result = -1;
				try {
					result = service.createHuiyuan(id, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], organicId, townId,
							v[8], v[9], v[10], zhengzhi, v[11], v[12], sex, v[13], v[14], v[15], v[16], needPay);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(SAVE, result));
				Util.dismissDialogProgress();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIST:
				// The list is cleared even on failure, so a failed search shows an empty list
				// rather than old rows.
				list.clear();
				if (msg.obj == null) {
					Utils.showToast(HuiyuanActivity.this, "加载数据失败");
				} else {
					for (Object o : ((PageData) msg.obj).getList()) {
						list.add((Huiyuan) o);
					}
				}
				// The list view exists only on the list page. A result arriving while the detail
				// or form is shown only updates the data, which the next showList displays.
				if (page == LIST) {
					((BaseAdapter) ((ListView) findViewById(R.id.listview)).getAdapter()).notifyDataSetChanged();
				}
				break;
			case DETAIL:
				if (msg.obj == null) {
					Utils.showToast(HuiyuanActivity.this, "加载数据失败");
				} else {
					showDetail((Huiyuan) msg.obj);
				}
				break;
			case TOWNS:
				towns.clear();
				List<String> names = new ArrayList<String>();
				if (msg.obj != null) {
					for (Object o : ((PageData) msg.obj).getList()) {
						towns.add((Town) o);
						names.add(((Town) o).name);
					}
				}
				// Towns that arrive after the user has left the form are stored but not shown.
				if (page == SAVE) {
					fill((Spinner) findViewById(R.id.town), names, editing == null ? null : editing.getTownName());
				}
				break;
			case ORGANICS:
				organics.clear();
				List<String> ons = new ArrayList<String>();
				if (msg.obj != null) {
					for (Object o : ((PageData) msg.obj).getList()) {
						organics.add((Organic) o);
						ons.add(((Organic) o).name);
					}
				}
				if (page == SAVE) {
					// While editing, and before the organic spinner has any adapter, the category
					// spinner is moved forward one position at a time. It stops when a category's
					// organics contain the record's organic name, or when the last category is
					// reached. Each move fires onItemSelected and a new fetch. For example, with
					// categories A, B and C and the organic under B, A's list lacks the name, so
					// the spinner moves to B. B's list contains the name and is filled, and after
					// that later changes always fill.
					Spinner type = (Spinner) findViewById(R.id.sp_organic_type), sp = (Spinner) findViewById(R.id.sp_organic);
					// 修改时先找到会员所属机构所在的类别
					if (editing != null && sp.getAdapter() == null && !ons.contains(editing.getOrganicName())
							&& type.getSelectedItemPosition() + 1 < type.getCount())
						type.setSelection(type.getSelectedItemPosition() + 1);
					else
						fill(sp, ons, editing == null ? null : editing.getOrganicName());
				}
				break;
			case SAVE:
				// The worker always posts a boxed long. A positive value is taken as the saved
				// record's id, and loading its detail also switches the page to DETAIL.
				long result = (Long) msg.obj;
				if (result > 0) {
					Utils.showToast(HuiyuanActivity.this, "保存成功");
					loadDetail(result);
				} else {
					Utils.showToast(HuiyuanActivity.this, "保存失败");
				}
				break;
			}
		}
	};
}
