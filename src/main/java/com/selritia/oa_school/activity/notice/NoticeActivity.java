package com.selritia.oa_school.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.notice.Notice;
import com.selritia.oa_school.service.notice.NoticeService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BaseActivity {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	NoticeService noticeService = new NoticeService(this);

	private Boolean tag = false;
	private int number = 0;

	List<Notice> notices = new ArrayList<Notice>();
	private int msgNum = 0;
	private ArrayList<String> noticeIds = new ArrayList<String>();
	private Resources themeResources = null;
	private String pkgName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.notice);
		activity = this;

		Intent intent = getIntent();
		final Bundle data = intent.getExtras();
		if (data != null) {
			tag = data.getBoolean("pending");
			number = data.getInt("number");
		}

		prefs = getSharedPreferences("com.selritia.oa.widget.ringsetting",
				MODE_PRIVATE);
		editor = prefs.edit();
		msgNum = prefs.getInt("newNum", 0);

		initAppContext();

		initData();
		initView();
	}

	@Override
	public void onResume() {
		handler.sendEmptyMessage(0);
		super.onResume();
	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topBar = new TopBar(this, themeResources, pkgName);
		topBar.bindData();
		initTheme();
	}

	private void initTheme() {
		if (themeResources == null) {
			themeResources = this.getResources();
		}
		findViewById(R.id.notice)
				.setBackgroundDrawable(themeResources.getDrawable(
						themeResources.getIdentifier("bg", Global.DRAWABLE,
								pkgName)));
	}

	@Override
	public void initView() {
		super.initView();
		adapter = new ListAdapter();
		this.setListAdapter(adapter);
	}

	protected ArrayList<Notice> getUnreadNoticeList(ArrayList<Notice> list) {
		ArrayList<Notice> result = new ArrayList<Notice>();
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).getIsRead()) {
				result.add(list.get(i));
			}
		}
		return result;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		Notice notice = notices.get(position);
		notice.setIsRead(true);
		if (msgNum > 0) {
			msgNum--;
		}
		editor.putInt("newNum", msgNum);
		editor.commit();
		notices.set(position, notice);
		intent.putExtra("notice", notice);
		intent.putStringArrayListExtra("notice_ids", noticeIds);
		intent.setClass(this, NoticeContentActivity.class);
		startActivity(intent);
	}

	@Override
	public Thread getThread() {
		return new UpdateThread();
	}

	class ListAdapter extends BaseAdapter {
		public int getCount() {

			return notices.size();
		}

		public Object getItem(int position) {

			return position;
		}

		/**
		 * @return long 以position作为item的id
		 */
		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) NoticeActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = li.inflate(R.layout.notice_item, null);
				holder.img_isRead = (ImageView) convertView
						.findViewById(R.id.img_notice_isRead);
				holder.text1 = (TextView) convertView
						.findViewById(R.id.notice_title);
				holder.text2 = (TextView) convertView
						.findViewById(R.id.notice_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Notice itemNotice = notices.get(position);
			if (itemNotice.getIsRead()) {
				holder.text1.setTextColor(themeResources.getColor(themeResources.getIdentifier("normal_text_color",Global.COLOR,pkgName)));
				holder.img_isRead.setBackgroundResource(R.drawable.msg_icon);
				holder.img_isRead.setVisibility(View.GONE);
				holder.text1.setTypeface(Typeface.DEFAULT);
			} else {
				holder.text1.setTextColor(themeResources.getColor(themeResources.getIdentifier("unread_text_color",Global.COLOR,pkgName)));
				holder.img_isRead.setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("msg_icon",Global.DRAWABLE,pkgName)));
				holder.img_isRead.setVisibility(View.VISIBLE);
				holder.text1.setTypeface(Typeface.DEFAULT_BOLD);
			}
			holder.text1.setText(itemNotice.getNoticeTitle());
			holder.text2.setText(itemNotice.getNoticeTime());
			return convertView;
		}

	}

	protected static class ViewHolder {
		private ImageView img_isRead;
		private TextView text1;
		private TextView text2;
	}

	class UpdateThread extends Thread {

		@Override
		public void run() {
			final List<Notice> rows = new ArrayList<Notice>();
			final ArrayList<String> ids = new ArrayList<String>();
			pageData.addPageData(noticeService.getNoticeList(Global.pageSize,
					pageNum));
			// 如果参数tag为true，则只保留未读公告，并继续加载直到达到number条
			// The displayed rows are built below from the filtered list. An empty page ends the loop.
			if (tag) {
				pageData.setList(getUnreadNoticeList(pageData.getList()));
				PageData ls_ = noticeService.getNoticeList(Global.pageSize,
						++pageNum);
				while (pageData.getList().size() < number && ls_ != null
						&& ls_.getList().size() > 0) {
					pageData.getList().addAll(getUnreadNoticeList(ls_.getList()));
					ls_ = noticeService.getNoticeList(Global.pageSize,
							++pageNum);
				}
				pageData.setRecordCount(number);
			}

			List<Notice> ls = pageData.getList();
			for (int i = 0; i < ls.size(); i++) {
				if (ls.get(i).getIsRead() == false) {
					rows.add(ls.get(i));
					ids.add("" + ls.get(i).getNoticeId());
				}
			}
			for (int i = 0; i < ls.size(); i++) {
				if (ls.get(i).getIsRead() == true) {
					rows.add(ls.get(i));
					ids.add("" + ls.get(i).getNoticeId());
				}
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					notices.clear();
					notices.addAll(rows);
					noticeIds.clear();
					noticeIds.addAll(ids);
					adapter.notifyDataSetChanged();
				}
			});
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}
	}
}
