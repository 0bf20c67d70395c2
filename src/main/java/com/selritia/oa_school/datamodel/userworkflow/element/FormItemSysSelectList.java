/*
 * Shows a read-only field whose value is picked in a separate activity and delivered back by
 * broadcast. drawView sets the label and default text, seeds this item's slot in the shared
 * dataCollect array and attaches a ContentValueSave watcher tied to that slot. An item without a
 * parent name registers a Receiver on an action built from its item number and, on tap, starts the
 * picker activity chosen by its display type. An item with a parent name instead registers a
 * RelationReceiver on the shared "RelationReceiver" action. Each registered receiver is also added
 * to app.broadCastList.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.user.UnitDepActivity;
import com.selritia.oa_school.activity.userworkflow.Receiver;
import com.selritia.oa_school.activity.userworkflow.RelationReceiver;
import com.selritia.oa_school.activity.userworkflow.SignetActivity;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.util.workflow.ContentValueSave;
import com.selritia.oa_school.util.workflow.UserSysDataList;

/**
 * 系统数据选择表单元素
 *
 */
public class FormItemSysSelectList extends UserFormItemBase {
	View view;
	Context context;
	UserFormItem item;
	Receiver receiver;
	private int itemNumber;// 表单ID
	private int displayType;// 表单类型
	/**
	 * Set to 1 when bit 0 of the item's flag is set; passed on to the watcher.
	 */
	private int isRequired=0;   //默认不为必填
	private PageData pageData = new PageData();
	private App app;
	private String[] dataCollect;

	public FormItemSysSelectList(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		app = (App) context.getApplicationContext();
		dataCollect = app.dataCollect;
		
	}
	/**
	 * Leaves context, item and app unset, so drawView and the register methods need the
	 * two-argument constructor.
	 */
	public FormItemSysSelectList(){
		
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.formitem_sysselectlist, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText)view.findViewById(R.id.et);
		ImageView img = (ImageView) view.findViewById(R.id.signet_img);
		
		// Set here rather than in the constructor, so registerReceiver and the click listener read
		// these only after drawView has run.
		itemNumber = item.getNumber();
		displayType = item.getDisplayType();
		
		tv.setText(item.getName());
		et.setText(item.getDefaultValue());
		Log.i("getDefaultValue", String.valueOf(item.getDefaultValue()));
		TextView tv_required = (TextView) view.findViewById(R.id.tv_required);
		
		et.setFocusable(false);// 不可输入
		et.setInputType(InputType.TYPE_NULL);
		
		int flag = item.getFlag();
		// Bit 0 of flag marks the field required; e.g. flags 1 and 3 are required, 2 is not. A
		// required field with no default starts as "null_error"; otherwise the slot holds the
		// default text.
		if((flag & 1) == 1){
			isRequired = 1;
			tv_required.setVisibility(View.VISIBLE);
			if (item.getDefaultValue()==null||item.getDefaultValue().length()==0) {
				dataCollect[itemNumber] = "null_error";
			} else {
				dataCollect[itemNumber] = et.getText().toString();
			}
		}else{
			dataCollect[itemNumber] = et.getText().toString();
		}
		// 存储事件监听
		et.addTextChangedListener(new ContentValueSave(dataCollect, ""+ itemNumber, isRequired));

		// ====================广播注册=================================
		System.out.println("父元素-hhhhh--" + item.getFatherNameStr()
				+ "=========类型：" + displayType);
		// "".equals is false for a null parent name, so a null name takes the relation branch, the
		// same as a real parent name.
		if ("".equals(item.getFatherNameStr())) {

			// 无父元素，正常注册广播
			registerReceiver(context, et, dataCollect, itemNumber + "");

			et.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Display types 432, 434 to 436 and 442 to 444 share the generic list picker;
					// 433 opens the department picker, 445 the signet picker, and any other type
					// makes the tap do nothing.
					if (displayType == 432
							|| displayType == 434
							|| displayType == 435
							|| displayType == 436
							|| displayType == 442
							|| displayType == 443
							|| displayType == 444) {
						Intent intent = new Intent(context,
								UserSysDataList.class);
						// Flag 0 or 1 sends flag 1 to the picker and any other flag sends 0; e.g.
						// flag 3 is required but sends 0.
						if (flag == 0 || flag == 1) {
							intent.putExtra("flag", 1);
						} else {
							intent.putExtra("flag", 0);
						}
						intent.putExtra("displayType", displayType);
						intent.putExtra("inputType", item.getInputType());
						intent.putExtra("number", item.getNumber());
						context.startActivity(intent);
					} else if (displayType == 433) {
						// 使用工作流专用的部门选择
						Intent intent = new Intent(context,
								UnitDepActivity.class);
						if (flag == 0 || flag == 1) {
							intent.putExtra("flag", 1);
						} else {
							intent.putExtra("flag", 0);
						}
						intent.putExtra("displayType", displayType);
						intent.putExtra("inputType", item.getInputType());
						intent.putExtra("workFlow", "workFlow");
						intent.putExtra("number", itemNumber);
						context.startActivity(intent);
					} else if (displayType == 445) {
						// 印章使用的专用选择页面
						Intent intent = new Intent(context,
								SignetActivity.class);

						intent.putExtra("displayType", displayType);
						intent.putExtra("inputType", item.getInputType());
						intent.putExtra("workFlow", "workFlow");
						intent.putExtra("number", itemNumber);
						context.startActivity(intent);
					}

				}
			});

		} else {
			// 有父元素，注册关联广播
			System.out.println("父元素广播注册--" + item.getFatherNameStr());
			registerRelationReceiver(context, et, item.getDisplayType(),
					item.getFatherNameStr(), itemNumber);
		}

		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

	/**
	 * 注册广播，方便接收选取的数据,并显示在屏幕上
	 */
	public void registerReceiver(final Context context, EditText et,
			String[] dataCollect, String number) {
		// The action "Receiver--" plus the item number ties each receiver to one field, e.g. item
		// 5 listens on "Receiver--5"; the number comes from the itemNumber field, so drawView must
		// have set it first.
		receiver = new Receiver(context, et, dataCollect, itemNumber + "",
				item.getNameStr());
		IntentFilter filter = new IntentFilter("Receiver--" + itemNumber);// 此处使用动态生成的ID
		context.registerReceiver(receiver, filter);
		app.broadCastList.add(receiver);

	}

	/**
	 * 注销广播
	 * 
	 */
	public void unRegisterReceiver(Context context) {
		// Only the receiver from registerReceiver is kept in a field; a RelationReceiver is
		// reachable only through app.broadCastList.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * 注册关联广播 ,通过选择父元素，根据父元素的名字加载广播，以及不同的类型对应不同的广播事件
	 * 
	 * @param context
	 * @param et
	 *            ：广播接收时，直接显示到屏幕上
	 * @param dispType
	 *            ：指表单元素的类型，如：单一部门，单一员工
	 * @param fatherItemName
	 *            ：父元素的名字
	 * @param itemNumber
	 *            ：表单ID
	 */
	public void registerRelationReceiver(Context context, EditText et,
			int dispType, String fatherItemName, int itemNumber) {

		RelationReceiver relationReceiver = new RelationReceiver(context, et,
				dispType, fatherItemName, itemNumber);
		// Every dependent field registers on this same action, so one such broadcast reaches each
		// dependent field's receiver.
		IntentFilter filter = new IntentFilter("RelationReceiver");
		context.registerReceiver(relationReceiver, filter);
		app.broadCastList.add(relationReceiver);
	}

}
