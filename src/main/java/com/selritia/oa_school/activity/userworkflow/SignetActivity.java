/*
 * Lets the user pick a signet from a list filtered by type, confirm it with a password, and send
 * the choice back as an in-app broadcast. onCreate puts an all-types entry into pdType and loads
 * the server's types on a worker thread, and message 1001 then builds the spinner. Choosing a type
 * resets paging and reloads the list, and UpdateThread supplies the rows. Tapping a row sets
 * signetId. OK loads that signet's stored password on a thread and compares it with the MD5 of the
 * input, and message 1002 then either broadcasts and closes or reports a wrong password.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.service.userworkflow.UserWorkFlowService;
import com.selritia.oa_school.util.NewMD5;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.spinner.ExampleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

public class SignetActivity extends BaseActivity {
	private UserWorkFlowService service = new UserWorkFlowService(this);
	private int displayType;
	private EditText passwordEdit;
	private long signetType = -1;
	private ExampleAdapter mAdapter;
	private Spinner typeSp;
	private Boolean selectAll = true;
	private LinearLayout typeLayout;
	private PopupWindow pop;
	private View v;
	private SimpleAdapter typeAdapter;
	private Boolean isSearchShow = true;
	/**
	 * Work that ends on worker threads comes back to the UI thread here. 1001 follows getTypeList
	 * filling typeList, and 1002 follows checkPassword setting checkPasswordResult.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				initSignetType2();
				break;
			case 1002:
				if(checkPasswordResult){
				Utils.showToast(activity, "成功");
				sendBroadcast();
				finish();}else{
					Utils.showToast(activity, " 密码不正确");
				}
				break;
			}
		};
	};
	private int inputType;
	private int number;
	/**
	 * Stays 0 while no row is selected, and checkPassword refuses to proceed in that case.
	 * onListItemClick sets it from the tapped row's "signetId".
	 */
	private long signetId = 0;
	private TextView tvType;
	private boolean checkPasswordResult = false;
	private String passwordStr = "";
	private PageData pdType = new PageData();
	private List<String> typeList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signet);
		activity = this;
		Intent intent = getIntent();
		displayType = intent.getIntExtra("displayType", 0);
		inputType = intent.getIntExtra("inputType", 0);
		// The default 999 makes the broadcast action "Receiver--999", so a receiver must register
		// for the same number that the caller passed.
		number = intent.getIntExtra("number", 999);
		initView();
		// This entry, with typeId "0", sits at index 0 of pdType before any server types are
		// appended. Spinner positions therefore map one-to-one onto pdType entries, and position 0
		// gives signetType 0.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("typeId", "0");
		hashMap.put("typeName", "所有公章");
		pdType.getList().add(hashMap);
		getTypeList();
	}

	// objectId carries the password hash, objectName the chosen signet id; only this app receives it
	private void sendBroadcast() {
		Intent intent = new Intent();
		// For example, number 3 gives the action "Receiver--3".
		intent.setAction("Receiver--" + number);
		intent.setPackage(getPackageName());
		intent.putExtra("objectId", "" + passwordStr);
		intent.putExtra("objectName", "" + signetId);
		intent.putExtra("displayType", displayType);
		sendBroadcast(intent);
	}

	public void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
		passwordEdit = (EditText) findViewById(R.id.signet_password);
		Button summit = (Button) findViewById(R.id.ok);
		Button back = (Button) findViewById(R.id.top_button_back);
		summit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = passwordEdit.getText().toString();
				// Resetting the flag first keeps an earlier success from carrying over into this
				// check.
				checkPasswordResult = false;
				checkPassword(password);
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SignetActivity.this.finish();
			}
		});
	}

	private void checkPassword(final String password) {
		Log.d("relogin", "signetId----------" + signetId);
		if (signetId == 0)
			Utils.showToast(activity, "请选择一个公章");
		else {
			Util.showDialogProgress(activity, "请稍侯", "正在校验中...");
			new Thread() {
				public void run() {
					HashMap<String, String> hashMap = service
							.getSignetDetail(signetId, 1);
					// If the lookup returns null, passwordStr keeps whatever it last held
					// (initially ""), and the comparison below uses that value.
					if (hashMap != null) {
						passwordStr = hashMap
								.get("password");
					}
					Log.d("relogin", "密码已获取");
					// The stored value is compared with NewMD5's hash of the typed text using
					// case-sensitive String.equals.
					if (passwordStr.equals(NewMD5.MD5Encode(password)))
						checkPasswordResult = true;
					else
						checkPasswordResult = false;
					// The progress dialog closes before 1002 is posted, so the toast appears once
					// the dialog is gone.
					Util.dismissDialogProgress();
					mHandler.sendEmptyMessage(1002);
				}
			}.start();
		}
	}

	private void getTypeList() {
		typeList.clear();
		new Thread() {
			public void run() {
				// Server types are appended after the placeholder, and the loop below copies every
				// typeName in that same order. typeList.get(i) therefore names pdType entry i.
				pdType.addPageData(service.getSignetType(50, 1));
				Log.d("relogin", "公章类型" + pdType.getList().size());
				if (pdType != null) {
					for (int i = 0; i < pdType.getList().size(); i++) {
						typeList.add(((Map<String, String>) pdType.getList().get(i)).get(
								"typeName"));
					}
					mHandler.sendEmptyMessage(1001);
				}
			};
		}.start();
	}

	private void initSignetType() {

	}

	private void initSignetType2() {
		tvType = (TextView) findViewById(R.id.signet_type);
		tvType.setText("所有公章");
		typeSp = (Spinner) findViewById(R.id.signet_type_sp);
		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, typeList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSp.setAdapter(adapter);
		typeSp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes pdType directly because typeList was built from it in the same
				// order. Picking position 0 sets signetType to 0 from the placeholder's "0".
				signetType = Long.parseLong(((Map<String, String>) pdType.getList().get(position))
						.get("typeId"));
				Log.d("relogin", "设置类型名");
				tvType.setText(((Map<String, String>) pdType.getList().get(position))
						.get("typeName"));
				// Paging restarts at page 1 and the loaded rows are cleared, so results for the
				// new type do not mix with rows from the previous type.
				pageNum = 1;
				pageData.getList().clear();
				initData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	private void getSignetList() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Selection is kept as the strings "true"/"false" in each row map. Tapping an already
		// selected row clears it and sets signetId back to 0.
		if (list.get(position).get("isSelected").equals("false")) {
			list.get(position).put("isSelected", "true");
			signetId = Long.parseLong(list.get(position).get(
					"signetId"));
		} else {
			list.get(position).put("isSelected", "false");
			signetId = 0;
		}
		// This clears the previously tapped row so that at most one row is selected. For example,
		// tapping row 2 and then row 5 resets row 2 to "false", marks row 5, and sets witchClick
		// to 5. The size check skips the reset when the list has become shorter than the old
		// index.
		if (witchClick != position && witchClick < list.size()) {
			list.get(witchClick).put("isSelected", "false");
		}
		witchClick = position;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Because this starts at 0, the first tap on any other row also resets row 0.
	 */
	private int witchClick = 0;

	@Override
	protected Thread getThread() {
		// The base activity uses the returned thread to load each page of signets.
		return new UpdateThread();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// The rows are built apart; message 0 puts them in place of list on the UI thread.
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			// Rows are rebuilt from everything held in pageData, so each message carries all
			// loaded pages. Every row starts with "isSelected" set to "false".
			pageData.addPageData(service.getSignetList(signetType, 0, pageNum));
			Log.d("relogin", "公章列表------" + pageData.getList().size());
			if (pageData != null) {
				for (int i = 0; i < pageData.getList().size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("signetName", ((Map<String, String>) pageData.getList().get(i)).get("signetName"));
					map.put("signetId", ((Map<String, String>) pageData.getList().get(i)).get("signetId"));
					map.put("isSelected", "false");
					rows.add(map);
				}
				handler.obtainMessage(0, rows).sendToTarget();
				Util.dismissDialogProgress();
			}
		}
	}

	class LoadDataTask extends AsyncTask<String, Integer, Integer> {
		private final int RESULT_OK = 1;

		@Override
		protected Integer doInBackground(String... params) {
			return RESULT_OK;
		}

	}

	/**
	 * Reads the inherited list directly, and getItem and getItemId both return the position.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup arg2) {
			LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and itemView is ignored. Only selected rows get
			// the checked drawable, and every other row keeps the layout's default image.
			View view = flater.inflate(R.layout.singet_item, null);

			TextView name = (TextView) view
					.findViewById(R.id.textView_sign_name);
			ImageView iv = (ImageView) view.findViewById(R.id.img_sign_option);
			
			HashMap<String, String> map = (HashMap<String,String>) list.get(position);
			name.setText(map.get("signetName"));

			if(map.get("isSelected").equals("true"))
			{
				iv.setImageResource(R.drawable.unit_dep_check_on);
			}
			return view;
		}

	}

}
