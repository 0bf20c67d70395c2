/*
 * Renders a read-only field whose value comes back from a separate picker activity, used for
 * system display types such as users, departments and positions. drawView seeds dataCollect from
 * the item's default value, or with "null_error" when a required field has none, and attaches a
 * ContentValueSave watcher. It registers a Receiver for the action "Receiver--" plus the item
 * number, and ties that receiver to the view's attach state. Tapping the field starts SysDataList,
 * or UnitDepActivity for the department codes, with the display type, input type, item number and
 * a flag derived from the display code.
 */
package com.selritia.oa_school.datamodel.workflow.element;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.user.UnitDepActivity;
import com.selritia.oa_school.activity.workflow.Receiver;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.workflow.FormItem;
import com.selritia.oa_school.util.workflow.ContentValueSave;
import com.selritia.oa_school.util.workflow.SysDataList;

/*
 * 用户选择控件
 */
public class FormItemSysSelectList extends FormItemBase {

	View view;
	FormItem item;
	Context context;
	private String[] dataCollect;

	/**
	 * This constructor leaves context, item and dataCollect null, so drawView requires the
	 * two-argument constructor.
	 */
	public FormItemSysSelectList() {
	}

	public FormItemSysSelectList(Context context, FormItem item) {
		this.context = context;
		this.item = item;
		App app = (App) context.getApplicationContext();
		dataCollect = app.dataCollect;
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.formitem_sysselectlist, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText) view.findViewById(R.id.et);
		// The tag string serves both as the dataCollect index and as the suffix of the broadcast
		// action.
		view.setTag(item.getNumber() + "");
		tv.setText(item.getName());
		et.setText(item.getDefaultValue());
		TextView tv_required = (TextView) view.findViewById(R.id.tv_required);
		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);

		/* 存值 */
		// 判断是否为必填
		if (item.getIsRequired() == 1) {
			tv_required.setVisibility(View.VISIBLE);
			if (et.getText().toString() == null
					|| et.getText().toString().length() == 0) {
                 dataCollect[Integer.parseInt((String) view.getTag())]="null_error";  
            }else {  
                 dataCollect[Integer.parseInt((String) view.getTag())]=et.getText().toString();  
            } 
		}else if(et.getText().length()>0){
			dataCollect[Integer.parseInt((String) view.getTag())]=et.getText().toString();
		}

		et.addTextChangedListener(new ContentValueSave(dataCollect, (String) view.getTag(), item.getIsRequired()));

		/* 注册广播接受器 */
		final String tag = (String) view.getTag();
		// The receiver is registered here, before the view is attached, so the listener starts
		// with registered = true and the first attach does not register it twice.
		final Receiver receiver = registerReceiver(context, et, dataCollect, tag);
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			private boolean registered = true;

			@Override
			public void onViewAttachedToWindow(View v) {
				if (!registered) {
					// Re-registers with the same action string that registerReceiver used, so a
					// reattached view receives results again.
					context.registerReceiver(receiver, new IntentFilter("Receiver--" + tag));
					registered = true;
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// The flag prevents a second unregister, which Android rejects with
				// IllegalArgumentException for a receiver that is not registered.
				if (registered) {
					context.unregisterReceiver(receiver);
					registered = false;
				}
			}
		});

		/* 数据选择 */
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The department codes 620 and 621 go to UnitDepActivity, and every other code
				// goes to SysDataList.
				if (item.getDisplayType() != FormItemBase.SYSTEM_DEPARTMENT
						&& item.getDisplayType() != FormItemBase.SYSTEM_DEPARTMENTS) {
					Intent intent = new Intent(context, SysDataList.class);
					intent.putExtra("displayType", item.getDisplayType());
					intent.putExtra("inputType", item.getInputType());
					intent.putExtra("number", item.getNumber());
					// Codes ending in 0 send flag 1 and codes ending in 1 send flag 0, so 610
					// sends 1 and 611 sends 0.
					if (item.getDisplayType() % 10 == 0) {
						intent.putExtra("flag", 1);
					} else {
						intent.putExtra("flag", 0);
					}
					context.startActivity(intent);

				} else {
					Intent intent = new Intent(context, UnitDepActivity.class);
					if (item.getDisplayType() % 10 == 0) {
						intent.putExtra("flag", 1);
					} else {
						intent.putExtra("flag", 0);
					}
					intent.putExtra("displayType", item.getDisplayType());
					intent.putExtra("inputType", item.getInputType());
					intent.putExtra("workFlow", "workFlow");
					intent.putExtra("number", item.getNumber());
					intent.putExtra("inputType", item.getInputType());

					context.startActivity(intent);
				}
			}
		});

		return view;
	}

	@Override
	public String getValue() {
		return null;
	}

	/* 注册 广播接受器 */
	public Receiver registerReceiver(Context context, EditText et,
			String[] dataCollect, String tag) {
		// Registered on the given context. drawView unregisters it when the view detaches.
		Receiver receiver = new Receiver(context, et, dataCollect, tag);
		// A tag of "7", for example, filters on the action "Receiver--7", which keeps each form
		// item's receiver apart from the others.
		IntentFilter intentFilter = new IntentFilter("Receiver--" + tag);
		context.registerReceiver(receiver, intentFilter);
		return receiver;
	}
}
