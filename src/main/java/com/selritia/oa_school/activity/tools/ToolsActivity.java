/*
 * Shows the tool menu entries returned by MenuTservice as a grid and opens the activity named by
 * the entry that is tapped. Each entry's icon name is turned into a drawable by looking up the
 * field of that name in R.drawable through reflection. initView fills the menuList field, and the
 * click listener later reads it by grid position.
 */
package com.selritia.oa_school.activity.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.system.GridAdapter;
import com.selritia.oa_school.datamodel.system.MenuS;
import com.selritia.oa_school.service.system.MenuTservice;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToolsActivity extends Activity {
	private GridView toolsGridView;
	List<MenuS> menuList;
	private GridAdapter adapter;
	TopBar topbar = null;
	private Context mContext = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.tools);

		initView();
	}

	private void initView() {
		toolsGridView = (GridView) this.findViewById(R.id.tools_grid_view);

		MenuTservice service = new MenuTservice(mContext);
		menuList = service.getMenuList();

		// The map keys "ItemImage", "ItemText" and "ItemNum" are the ones handed to GridAdapter.
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuList.size(); i++) {
			// An entry whose icon name has no matching R.drawable field throws here. It is printed
			// and left out of the grid.
			try {
				MenuS menu = menuList.get(i);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				// resolve the drawable resource id from the icon name
				Field field = R.drawable.class.getDeclaredField(menu.getIcon());
				// The R.drawable fields are static, so getInt ignores its argument and returns the
				// resource id stored in the field.
				map.put("ItemImage", getResources().getDrawable(field.getInt(menu.getIcon())));
				map.put("ItemText", menu.getName());
				// The number shown with each item is always 0.
				map.put("ItemNum", 0);
				lstImageItem.add(map);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		adapter = new GridAdapter(mContext, lstImageItem);

		toolsGridView.setAdapter(adapter);
		
		toolsGridView.setOnItemClickListener(new ItemClickListener());

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// The grid position is used directly as the index into menuList.
				MenuS menu = (MenuS) menuList.get(position);
				if(menu.getActivity() != null&&menu.getActivity() != ""){
					// The menu's activity value is a class name relative to the activity package,
					// for example "tools.X" becomes com.selritia.oa_school.activity.tools.X.
					String className = "com.selritia.oa_school.activity." +menu.getActivity();
					// Request code 0. A class name that cannot be found throws
					// ClassNotFoundException, which the catch below prints.
					Utils.startActivityForResult(ToolsActivity.this, Class.forName(className), 0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}

	}
}
