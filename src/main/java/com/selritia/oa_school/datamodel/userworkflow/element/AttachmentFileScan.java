/*
 * Lets the user pick attachments for a workflow form field and upload them. Picks return from
 * MoreFileScan and are checked for size and extension according to displayType. They are kept in
 * fileList, which the inner ListAdapter shows and lets the user prune. Submit uploads each path in
 * turn on a worker thread through CommonService; the handler then either broadcasts the resulting
 * names and finishes, or shows a failure toast.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.service.system.CommonService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.MoreFileScan;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附件功能
 * 
 */
public class AttachmentFileScan extends Activity {

	/**
	 * Submit reads workflowNum, stepNum and nodeId from this object, and onDestroy resets its file
	 * fields.
	 */
	private App app;
	private Button buttonBack, filescan, submit, reset;
	/**
	 * Chooses how onActivityResult checks a pick; the default 0 matches neither 601 nor 602, so
	 * every pick is then ignored.
	 */
	private int displayType;
	/**
	 * Used as the broadcast action suffix: number 3 gives "Receiver--3", so only a receiver
	 * registered for that action gets the result.
	 */
	private int number;
	/**
	 * allowType and rejectType are matched as substrings, ignoring case, against the extension, so
	 * a rejectType of "docx" also rejects ".doc".
	 */
	private String allowType;
	private String rejectType;
	private String filePath;
	private ListView attachmentListView;
	private TextView notice, content;
	private String nameStr;
	private StringBuffer sb = new StringBuffer();// 存放文件路径
	private StringBuffer names = new StringBuffer();// 存放文件名
	private StringBuffer fileSaveName = new StringBuffer();// 存放文件名
	private Activity activity;
	private ListAdapter adapter;
	private CommonService cService = new CommonService(activity);// 发送无关联串文件功能
	
	/**
	 * Holds one map per picked file, with keys fileName and filePath; it is wholly cleared only
	 * after a fully successful upload or by a new 602 pick.
	 */
	private List<Map<String,String>> fileList= new ArrayList<Map<String,String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.formitem_attachmentfilescan);
		activity = this;
		app = (App) getApplicationContext();
		Intent intent = getIntent();
		nameStr = intent.getStringExtra("nameStr");
		displayType = intent.getIntExtra("displayType", 0);
		number = intent.getIntExtra("number", 0);
		allowType = intent.getStringExtra("allowType");
		rejectType = intent.getStringExtra("rejectType");
		initView();
	}

	private void initView() {
		notice = (TextView) findViewById(R.id.notice);
		content = (TextView) findViewById(R.id.content);
		filescan = (Button) findViewById(R.id.filescan);
		submit = (Button) findViewById(R.id.submit);
		reset = (Button) findViewById(R.id.reset);
		buttonBack = (Button) findViewById(R.id.top_button_back);

		notice.setText("允许类型:" + allowType + "\n禁止类型:" + rejectType);

		attachmentListView = (ListView) findViewById(android.R.id.list);
		adapter = new ListAdapter();
		attachmentListView.setAdapter(adapter);

		buttonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		filescan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MoreFileScan.class);
				// Request code 1 is not checked on return; onActivityResult reacts only to result
				// code 2.
				startActivityForResult(intent, 1);
			}
		});
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int size = fileList.size();
				if(size==0){
					finish();
				}else{
					String[] paths = new String[size];
					for (int i = 0; i < size; i++) {
						Map<String,String> item = fileList.get(i); 
						paths[i]=""+item.get("filePath");
					}
					// Upload metadata goes in this order: workflow number, step number, node id,
					// then the field name from the intent.
					List<Object> list = new ArrayList<Object>();
					list.add(app.workflowNum);
					list.add(app.stepNum);
					list.add(app.nodeId);
					list.add(nameStr);

					Log.i("updateAAA", "app.nodeId:" + app.nodeId+"/n"+ app.stepNum+"/n"+app.workflowNum ); 
					// Both buffers are emptied so a retry after a failed upload does not append
					// names twice.
					names.setLength(0);
					fileSaveName.setLength(0);
					for (int i = 0; i < paths.length; i++) {
						Log.d("ww", "paths" + i+"----"+ paths[i]);
						// "/sdcard/a.jpg" gives "a.jpg", and a path with no slash stays whole (-1
						// + 1 = 0); names end up as "a.jpg,b.pdf,".
						String name = paths[i].substring(paths[i].lastIndexOf("/")+1);
						names.append(name).append(",");
					}
					upLoad2(22201, paths, list);
				}
			}
		});

		reset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the text area and preview are cleared; entries in fileList stay and are
				// still uploaded.
				sb.delete(0, sb.length());
				content.setText("");
				content.setBackgroundDrawable(null);// 去背景

			}
		});

	}

	private void upLoad2(final int type, final String[] path,
			final List<Object> list) {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		// isOk is a field, so it is set back to true before each run.
		isOk = true;
		new Thread() {
			@Override
			public void run() {

				
				// An empty result stops the loop and marks failure; a null result adds no name but
				// neither stops the loop nor counts as failure.
				for (int i = 0; i < path.length; i++) {
					String saveName = cService.fileUpload(type, path[i], list);
					Log.i("saveName", "" + saveName);
					if (saveName != null
							&& saveName.length() > 0) {
						String name = saveName.substring(saveName
								.lastIndexOf("/") + 1);
						
						fileSaveName.append(name).append(",");
					}
					if ("".equals(saveName)) {
						isOk = false;
						break;
					}
				}

				if (isOk == true) {
					// The list is cleared only after every upload succeeds, so after a failure the
					// picked files stay in place for another try (on the UI thread, case 100).
					handler.sendEmptyMessage(100);
				} else {
					Message message = new Message();
					message.what = 101;
					handler.sendMessage(message);
				}
				Util.dismissDialogProgress();
			}
		}.start();
	}

	/**
	 * Created on the UI thread with the activity, so the worker's messages are handled there and
	 * may touch views.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 100:
				fileList.clear();
				// saveName carries the local names built at submit, and fileSaveName carries the
				// server-returned names; both are comma-terminated.
				Intent intent = new Intent("Receiver--" + number);// 发广播返回上传结果
				intent.putExtra("displayType", displayType);
				intent.putExtra("saveName", names.toString());
				intent.putExtra("fileSaveName", fileSaveName.toString());
				sendBroadcast(intent);
				finish();
				break;

			case 101:
				Utils.showToast(activity, "上传失败...");
				adapter.notifyDataSetChanged();
				break;
			case 0:
				content.setText(sb.toString());
				adapter.notifyDataSetChanged();
				break;

			case 1:
				content.setText(filePath);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	private boolean isOk = true;
	/**
	 * The limit is 3,145,728 bytes; the check is strictly less-than, so a file of exactly that
	 * size is refused.
	 */
	private long size = (long) (3 * 1024 * 1024);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 2) {
			// A missing fileSize extra reads as 0 and passes the size check.
			long fileSize = data.getLongExtra("fileSize", 0);
			if (fileSize < size) {

				filePath = data.getStringExtra("filePath");
				// The extension is the text after the last dot: "/x/Doc.PDF" gives "PDF", which is
				// compared in lower case.
				String foot = (String) filePath.subSequence(
						filePath.lastIndexOf(".") + 1, filePath.length());
				// 601: 多附件
				if (displayType == 601) {
					if (rejectType.toLowerCase().contains(foot.toLowerCase())) {
						Utils.showToast(activity, "所选格式为禁止类型...");
					} else {
						String fileName = filePath.substring(filePath
								.lastIndexOf("/") + 1);
						
						Map<String,String> item = new HashMap<String,String>();
						item.put("fileName", fileName);
						item.put("filePath", filePath);
						fileList.add(item);
						
						handler.sendEmptyMessage(0);

						
					}

				}
				// 602: 单个图片附件
				if (displayType == 602) {
					if (allowType.toLowerCase().contains(foot.toLowerCase())) {
						Bitmap bitmap = AttachmentFileScan
								.getBitmapFromSD(filePath);
						BitmapDrawable bd = new BitmapDrawable(activity
								.getResources(), bitmap);
						content.setBackgroundDrawable(bd);

						String fileName = filePath.substring(filePath
								.lastIndexOf("/") + 1);
						
						Map<String,String> item = new HashMap<String,String>();
						item.put("fileName", fileName);
						item.put("filePath", filePath);
						// Clearing first keeps at most one entry, so a new image replaces the
						// earlier pick.
						fileList.clear();
						fileList.add(item);
						
						handler.sendEmptyMessage(1);

					}

					else {
						Utils.showToast(activity, "所选格式为不符...");
					}

				}
			} else {
				Utils.showToast(activity, "文件超过3M,无法上传...");
			}

		}
	}

	// 从SD卡加载位图线路
	public static Bitmap getBitmapFromSD(String path) {

		// 数据的图像的逐步加载，当是必要的只加载到内存
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Targets about 128 * 128 = 16384 pixels: a 1024 x 768 image gives ceil(sqrt(786432 /
		// 16384)) = 7, which rounds up to 8 and decodes at 128 x 96.
		opts.inSampleSize = computeSampleSize(opts, -1, 128 * 128);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		// If decoding runs out of memory, the error is swallowed and null is returned.
		try {

			bitmap = BitmapFactory.decodeFile(path, opts);

		} catch (OutOfMemoryError err) {
		}
		return bitmap;
	}

	private static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		// Sizes up to 8 round up to a power of two (5 becomes 8); larger sizes round up to a
		// multiple of 8 (13 becomes 16).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	// 根据图片尺寸计算初始采样率
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1
				: (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}

	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fileList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				convertView = li.inflate(R.layout.attachment_item3, null);
			}
			TextView name = (TextView) convertView
					.findViewById(R.id.att_item_tv_attachment);
			ImageView delete = (ImageView) convertView
					.findViewById(R.id.att_item_tv_download);
			
			// The tag is reset on every bind because rows are reused, so a click removes the row
			// as currently drawn.
			delete.setTag(position);
			
			Map<String,String> item = fileList.get(position); 
			
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = Integer.parseInt(v.getTag().toString());
					fileList.remove(p);
					adapter.notifyDataSetChanged();
				}
			});


			name.setText(""+item.get("fileName"));
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		// Android calls onActivityResult before onResume; this clears the text and background on
		// every resume.
		content.setText("");
		content.setBackgroundDrawable(null);// 去背景
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared file count, array and current file on the application object.
		app.fileNum = 0;
		app.fileArray = new File[10];
		app.file = null;
	}

}
