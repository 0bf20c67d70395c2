/*
 * Shows a grid of the files in a fixed folder on external storage, each cell showing the file
 * decoded as a drawable and the file's name. onCreate builds the adapter on the still-empty themes
 * list in initView, and initData fills that same list afterwards. Because the adapter holds the
 * same list object, the items appear once the grid is first laid out. Tapping any cell stores one
 * fixed theme package name under "theme" in the "UserInfo" preferences and closes the activity,
 * whatever position was tapped.
 */
package com.selritia.oa_school.activity.system;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeActivity  extends Activity{
	private Context mContext;
	/**
	 * Fixed folder scanned by initData, which creates it if it is missing.
	 */
	private final String THEME_ICON_PATH = "/mnt/sdcard/selritia/theme/";
	private SharedPreferences sp;
	List<Drawable> drawables = new ArrayList<Drawable>();

	/**
	 * Each map holds "icon", a Drawable that is null when the file could not be decoded, and
	 * "name", the file name.
	 */
	ArrayList<HashMap<String, Object>>  themes = new ArrayList<HashMap<String, Object>>();
	private GridView gv;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);

		setContentView(R.layout.theme);
		mContext = this;
		
		sp = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

		initView();
		initData();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initAppContext() {
		
	}

	private void initTheme() {
		
	}
	
	private void initView() {
		gv = (GridView)findViewById(R.id.theme_gv);

		MyGridAdapter adapter = new MyGridAdapter(mContext, themes);

		gv.setAdapter(adapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// commit writes the preference synchronously, so it is stored before finish runs.
				// The position and id arguments are not used.
				sp.edit().putString("theme", "com.selritia.oa_school.theme3").commit();
				finish();
			}
		});
	}
	
	private void initData() {
		File f = new File(THEME_ICON_PATH);
		// mkdir creates only the last folder in the path. If a parent folder is missing, it fails
		// and listFiles gives null, which the check below handles.
		if (!f.exists())
			f.mkdir();
		File[] files = f.listFiles();
		if (files != null && files.length > 0) {
			for (int j = 0; j < files.length; j++) {
				// createFromPath gives null for a file it cannot decode. The item is still added,
				// and its cell shows the name with an empty image.
				Drawable d = Drawable.createFromPath(files[j]
						.getAbsolutePath());
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("icon", d);
				item.put("name", files[j].getName());
				themes.add(item);
			}
		}
	}

	/**
	 * Adapter for the grid that reads the themes list it was given, by reference, and inflates one
	 * theme_item view per cell.
	 */
	class MyGridAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> lstImageItem;
		private Context context;

		public MyGridAdapter(Context context,
				ArrayList<HashMap<String, Object>> lstImageItem) {
			this.lstImageItem = lstImageItem;
			this.context = context;
		}

		@Override
		public int getCount() {
			return lstImageItem.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			// A new cell is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.theme_item, null);
			ImageView icon = (ImageView) view.findViewById(R.id.theme_icon_img);
			TextView text = (TextView) view.findViewById(R.id.theme_icon_text);

			icon.setImageDrawable((Drawable) lstImageItem.get(position).get(
					"icon"));
			// The "name" value is always set by initData, so toString has a value here.
			text.setText(lstImageItem.get(position).get("name").toString());

			return view;
		}

	}
}
