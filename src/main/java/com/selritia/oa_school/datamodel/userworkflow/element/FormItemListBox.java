/*
 * Shows a list-box workflow field as a read-only text box that opens an AlertDialog of choices
 * when tapped. The choices come from the item's getAddDate maps, each read through its "key" and
 * "value" entries. The keys are what the dialog lists and what the box displays. A flag equal to 4
 * selects multi-choice, and any other flag selects single-choice. On confirm, the item's slot in
 * the shared dataCollect array is reset to empty, and the chosen key and value strings are handed
 * to FlowUtil.dataCollectSelect along with app.tmp and the item number.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 列表框-单选/多选
 */
public class FormItemListBox extends UserFormItemBase{
	private Context context;
	private UserFormItem item;
	private View view;
	private App app;
	private int itemNumber;
	private final int SINGLE = 1;//单选
	private final int MULTIPLE = 2;//多选
	private int index = 0;
	/**
	 * Holds at most one map, the pending single choice, and is cleared each time the dialog opens.
	 */
	private List<HashMap> single = new ArrayList<HashMap>();
	/**
	 * Holds one "true" or "false" string per row from the multi-choice dialog. Rows never toggled
	 * stay null and count as unchecked.
	 */
	private String[] multipleList;
	private String[] dataCollect;
	
	public FormItemListBox(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		this.app = (App)context.getApplicationContext();
		this.dataCollect = app.dataCollect;
		this.itemNumber = item.getNumber();
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.formitem_textbox_simple_2, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText) view.findViewById(R.id.et);
		tv.setText(item.getName());
		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);// 文本不可编辑，且不出现输入法
		et.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(item.getFlag()==4){
					//多选
					 getListData(et, item.getAddDate(),MULTIPLE);
				}else{
					//单选
					 getListData(et, item.getAddDate(),SINGLE);
				}
				
			}
		});
		// The slot starts empty when the row is drawn. A confirmed choice goes through FlowUtil
		// rather than into this slot.
		dataCollect[itemNumber] = "";
		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

	/**
	 * 获取数据
	 * @param et  输入框
	 * @param addDate 数据源
	 * @param type 单选/多选
	 */
	public String getListData(final EditText et, final List<HashMap> addDate,final int type) {
		// With no data, only a log line is written and no dialog appears. The method returns null
		// on every path.
		if(addDate==null || "".equals(addDate)){
			Log.v("错误提示--FormItemSelectList", "数据为空");
		}else{
		final String[] keys = new String[addDate.size()];
		final String[] values = new String[addDate.size()];

	        
		for (int i = 0; i < addDate.size(); i++) {
			// Each map needs non-null "key" and "value" entries, because toString is called on
			// both.
			keys[i] = (String) addDate.get(i).get("key").toString();
			values[i] = (String) addDate.get(i).get("value").toString();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("选择");
		
		//单选
		if(type==SINGLE){
			// 默认选中第一项
			single.clear();
			// Row 0 is preselected here and passed as the checked index to setSingleChoiceItems,
			// so confirming without a tap commits the first entry. An empty list leaves single
			// empty, and confirm then only closes the dialog.
			if (keys.length > 0) {
				HashMap defaultMap = new HashMap();
				defaultMap.put("key", keys[0]);
				defaultMap.put("value", values[0]);
				single.add(defaultMap);
			}
			builder.setSingleChoiceItems(keys, 0,	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.out.println("which--" + which);
							index = which;
							//先清空数据
							if(single.size()>0){
								single.removeAll(single);
							}
							
							HashMap map = new HashMap();
							map.put("key", keys[which]);
							map.put("value", values[which]);
							single.add(map);
						}

					});
		}

		//多选
		if (type == MULTIPLE) {
			multipleList = new String[addDate.size()];
			// All rows start unchecked and multipleList is rebuilt, so an earlier selection is not
			// restored when the dialog reopens.
			boolean[] state = new boolean[addDate.size()];
			for (int j = 0; j < state.length; j++) {
				state[j] = false;
			}
			builder.setMultiChoiceItems(keys, state,
		             new DialogInterface.OnMultiChoiceClickListener(){
		                @Override
		                public void onClick(DialogInterface dialog, int which,
		                        boolean isChecked) {
		                	multipleList[which] = isChecked + "";
		                }
	         });
		}
		
		//监听"对话框"中的"确定"按钮事件
		builder.setPositiveButton("确定",	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.showLog("wf","type:"+type);
						//单选
						if(type==SINGLE && single.size() > 0){
							//先重置数组
							dataCollect[itemNumber] = "";
							HashMap map = single.get(0);
							String key = map.get("key")+"";
							String value = map.get("value")+"";
							Utils.showLog("wf","单选:key:"+key);
							Utils.showLog("wf","单选:value:"+value);
						    et.setText(key);
							FlowUtil.dataCollectSelect(app.tmp, item.getNumber(), key, value);
						}
							
						//多选
						if (type == MULTIPLE) {
					        StringBuffer sb1=new StringBuffer();
					        StringBuffer sb2=new StringBuffer();

					        for(int i=0;i<multipleList.length;i++)
					        {
					            // Collects the checked rows in list order, each followed by a
					            // comma. With keys A, B and C, and A and C checked, the key string
					            // is "A,C,", and the values follow the same pattern.
					            if("true".equals(multipleList[i]))
					            {
					                sb2.append(keys[i]).append(",");
					                sb1.append(values[i]).append(",");
					            }
					        }
					        String value = sb1.toString();
					        String key = sb2.toString();
					        // Only the displayed text goes through removeLastCharacter; the key
					        // and value sent to FlowUtil keep their trailing comma. With nothing
					        // checked, both strings are empty and the box is cleared.
					        String name = FlowUtil.removeLastCharacter(",", sb2.toString());
							//先重置数组
							dataCollect[itemNumber] = "";
							et.setText(name);
							//把数据保存到大数组中
							FlowUtil.dataCollectSelect(app.tmp, item.getNumber(), key, value);
						}
						dialog.dismiss();
					}
				});
		//监听"对话框"中的"取消"按钮事件
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();//创建按钮并显示
		}
		return null;
	}
}
