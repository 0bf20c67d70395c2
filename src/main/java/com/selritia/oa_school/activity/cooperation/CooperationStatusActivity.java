/*
 * Shows every member of one cooperation with their name, status, accept and finish times, opinion
 * and attachment names. The Cooperation object comes as a serializable intent extra read in
 * onCreate. Each onResume fetches the member list on a background thread and posts it to the
 * handler. The handler then replaces the shared members list on the main thread and tells the
 * adapter to redraw. MemberAdapter reads straight from that list, and only the handler ever
 * changes it.
 */
package com.selritia.oa_school.activity.cooperation;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.cooperation.Attachment;
import com.selritia.oa_school.datamodel.cooperation.Cooperation;
import com.selritia.oa_school.datamodel.cooperation.Member;
import com.selritia.oa_school.service.cooperation.CooperationService;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * 办理状态（CooperationDetailTab 的第二页）：每个主办人、参与人的状态、签收与完成时间、意见和附件
 */
public class CooperationStatusActivity extends ListActivity {
	private CooperationService service;
	private Cooperation cooperation;
	/**
	 * Backs MemberAdapter. It is empty until the first fetch returns, so the list first draws with
	 * no rows.
	 */
	private List<Member> members = new ArrayList<Member>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.cooperation_status_list);
		service = new CooperationService(this);
		cooperation = (Cooperation) getIntent().getSerializableExtra("cooperation");
		adapter = new MemberAdapter();
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than onCreate means that returning to this tab shows fresh
		// statuses. The network call runs off the main thread, and its result, which may be null,
		// reaches the handler as message 0.
		new Thread() {
			public void run() {
				// 请求与解析都按 63（全部字段）
				PageData data = service.getMemberList(cooperation.getCooperationId(), 63);
				handler.sendMessage(handler.obtainMessage(0, data));
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			PageData data = (PageData) msg.obj;
			members.clear();
			// A null page still clears the old rows, so a failed fetch shows an empty list rather
			// than stale members.
			if (data != null) {
				for (Object o : data.getList()) {
					members.add((Member) o);
				}
			}
			adapter.notifyDataSetChanged();
		}
	};

	class MemberAdapter extends BaseAdapter {
		public int getCount() {
			return members.size();
		}

		public Object getItem(int position) {
			return members.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row is inflated fresh instead of reusing convertView, so attachment views
			// added below never pile up from an earlier member.
			View row = LayoutInflater.from(CooperationStatusActivity.this).inflate(R.layout.cooperation_status_list_item, null);
			Member m = members.get(position);
			((TextView) row.findViewById(R.id.edit_deal_name)).setText(m.getName());
			((TextView) row.findViewById(R.id.edit_status)).setText(m.getMemberStatus());
			((TextView) row.findViewById(R.id.edit_receiveTime)).setText(m.getMemberAcceptTime());
			((TextView) row.findViewById(R.id.edit_finishTime)).setText(m.getMemberFinishTime());
			((TextView) row.findViewById(R.id.txt_opinion)).setText(m.getMemberOpinion());
			LinearLayout container = (LinearLayout) row.findViewById(R.id.attachment_container_status);
			// One plain TextView is appended per attachment, in the member's attachment order,
			// showing only its name.
			for (Attachment a : m.getAttachments()) {
				TextView t = new TextView(CooperationStatusActivity.this);
				t.setText(a.getAttachmentName());
				container.addView(t);
			}
			return row;
		}
	}
}
