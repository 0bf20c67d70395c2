/*
 * Builds a day, hour and minute entry made of three numeric text boxes for display type 205. It
 * keeps the item's entry in the application-wide dataCollect array in step with what is typed.
 * drawView inflates the layout, seeds record with a single space per slot as the blank marker and
 * attaches one textWatcher per box. Each watcher caps its box at three characters, range-checks
 * the number and updates its record slot. It then rewrites dataCollect as "day.hour:minute:00", as
 * an empty string, or as "null_error" when a required item has no input. Range errors appear in a
 * popup under the offending box.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.util.workflow.ContentVerificationUtil;
import com.selritia.oa_school.util.workflow.DateTimeAndTimeUtil;

//天时分
public class FormItemTime_1 extends UserFormItemBase {

	private UserFormItem item;
	private Context context;
	private View view;
	private SpinnerAdapter spinnerAdapter1;
	private SpinnerAdapter spinnerAdapter2;
	private SpinnerAdapter spinnerAdapter3;
	/**
	 * Set in drawView from flag bit 0x0001; afterTextChanged reads it to choose between padding
	 * blanks and reporting "null_error".
	 */
	private boolean isRequire = false;
	
	/**
	 * Slots for day, hour and minute; a single space means empty, and valid input replaces it with
	 * the typed digits.
	 */
	private String[] record;
	private int flag;
	private EditText day,hour,minute;
	/**
	 * References only the most recently shown error popup, because showError replaces it on every
	 * call.
	 */
	private PopupWindow pop;
	
	private App app;
	private String[] dataCollect;
	private int itemNumber;
	private int displayType;
	
	private DateTimeAndTimeUtil dataDateTimeUtil;

	public FormItemTime_1(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		this.app = (App) context.getApplicationContext();
		dataCollect = app.dataCollect;
		itemNumber = item.getNumber();
		displayType = item.getDisplayType();
		
	}
	
	/**
	 * Only display type 205 is handled; for any other type the view field is returned unchanged,
	 * which is null on a first call.
	 */
	public View drawView() {

		// 205 天时分
		if (displayType == 205) {
			
			view = LayoutInflater.from(context).inflate(
					R.layout.formitem_time_dhm_1, null);
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			TextView tv_required = (TextView) view
					.findViewById(R.id.tv_required);
			EditText et = (EditText) view.findViewById(R.id.et);
			
			tv1.setText(item.getName());
			day = (EditText) view.findViewById(R.id.day);
			hour = (EditText) view.findViewById(R.id.hour);
			minute = (EditText) view.findViewById(R.id.minute);
			
			//限制输入类型，只能输入整数
			day.setInputType(InputType.TYPE_CLASS_NUMBER);
			hour.setInputType(InputType.TYPE_CLASS_NUMBER);
			minute.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			
			flag = item.getFlag();
			// Stores the boxes' current text straight away; with empty boxes this gives ".::00".
			dataCollect[itemNumber] = day.getText() +"."+ hour.getText() +":"+minute.getText()+":00";
			
			// The blank markers must be in place before any watcher runs, because afterTextChanged
			// calls equals on every slot.
			record = new String[3];
			record[0] = " ";
			record[1] = " ";
			record[2] = " ";
			
			
			day.addTextChangedListener(new textWatcher(day));
			hour.addTextChangedListener(new textWatcher(hour));
			minute.addTextChangedListener(new textWatcher(minute));
			
			//判断flag的最后一位是否为1
			if ((flag&0x0001) == 1) {
				tv_required.setVisibility(View.VISIBLE);
				isRequire = true;
				boolean hasData = true;
				//如果必填，判断里面是否有数据。
				if(record[0].equals(" ") && record[1].equals(" ") && record[2].equals(" ")){
					hasData = false;
				}
				if(hasData){
					dataCollect[itemNumber] =  record[0] + "." + record[1]+":"+ record[2]+":00";
				}
				else{
					dataCollect[itemNumber] = "null_error";
				}
			
			}
			
		}
		return view;
	}

	public String getValue() {
		return null;
	}

	
	// 输入框错误提示
	private void showError(String error, View view) {
		// Each call builds a new red TextView popup anchored below the given box; earlier popups
		// are not dismissed here.
		TextView tv = new TextView(context);
		tv.setTextColor(Color.RED);
		tv.setText(error);
		pop = new PopupWindow(tv, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pop.showAsDropDown(view);

	}

	class textWatcher implements TextWatcher {
		/**
		 * Boxes are capped at three characters, so a parsed value never exceeds 999 and fits in a
		 * long.
		 */
		private int maxLen = 3;
		private  int len;
		private  EditText et;
		private  long num;

		public textWatcher(EditText et) {
			this.et = et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
			Editable editable = et.getText();
			len = editable.length();
			
			// Characters beyond maxLen are cut off. setText fires the watchers again, but the
			// shortened text no longer exceeds maxLen, so the nesting stops there.
			if (len > maxLen) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, maxLen);
				et.setText(newStr);
				editable = et.getText();

				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);

			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			String content = s.toString();
			System.out.println("content--:" + content);
			
			boolean value;
			// Only content that isInterger accepts is processed; otherwise record and dataCollect
			// keep their previous values.
			value = new ContentVerificationUtil().isInterger(content);
			if (value) {
				num = Long.parseLong(content);
				// Each box has its own range. Day only has to be non-negative, hour must be 0 to
				// 23 and minute 0 to 59. A failing value shows an error, clears the box and resets
				// its slot to blank.
				switch (et.getId()) {

				case R.id.day:
					if (0 <= num) {
						record[0] = content;
						
					} else {
						showError("请输入整数",et);
						et.setText("");
						record[0] = " ";
					}
					break;

				case R.id.hour:
					if (0 <= num && num <= 23) {
						record[1] = content;
						// A valid hour or minute closes the last error popup if it is still
						// showing.
						if (pop != null && pop.isShowing()) {
							pop.dismiss();
						}
						
					} else {
						showError("输入0到23之间的整数",et);
						et.setText("");
						record[1] = " ";
					}
					break;
					
				case R.id.minute:
					if (0 <= num && num <= 59) {
						record[2] = content;
						if (pop != null && pop.isShowing()) {
							pop.dismiss();
						}
						
					} else {
						showError("输入0到59之间的整数",et);
						et.setText("");
						record[2] = " ";
						
					}
					break;
				}
				
				// hasData is false only when all three slots are blank.
				boolean hasData = true;
				//将输入的时间存放到dataCollect中，要判断里面是否有数据。
				if(record[0].equals(" ") && record[1].equals(" ") && record[2].equals(" ")){
					hasData = false;
				}
				System.out.println("-------has data?----"+ hasData);
				
				//非 必填
				if(!isRequire){
					// Blanks are padded only in the stored string, while record keeps its blank
					// markers; for example, blank day, hour "5" and blank minute give "0.5:00:00".
					if(hasData){
						// Blank boxes are sent as 0 and 00, as in the required branch below.
						dataCollect[itemNumber] = (" ".equals(record[0]) ? "0" : record[0]) + "."
								+ (" ".equals(record[1]) ? "00" : record[1]) + ":"
								+ (" ".equals(record[2]) ? "00" : record[2]) + ":00";
					}
					else{
						// When nothing has been entered, an optional item is stored as an empty
						// string.
						dataCollect[itemNumber] = "";
					}
				}
				
				//必填
				if(isRequire){
					//判断里面是否有数据
					if(record[0].equals(" ") && record[1].equals(" ") && record[2].equals(" ")){
						dataCollect[itemNumber] = "null_error";
					}else{
						// Here the blanks are written into record itself; for example, [" ","8","
						// "] becomes ["0","8","00"] and is stored as "0.8:00:00". Those slots then
						// count as filled on later edits, until a range error resets them.
						for (int i = 0; i < record.length; i++) {
							if (" ".equals(record[i])) {
								if(i == 0){
									record[0] = "0"; 
								}
								else{
									record[i] = "00"; 
								}
								
							} 
						}
						dataCollect[itemNumber] =  record[0] + "." + record[1]+":"+ record[2]+":00";
						
					}
					
				}
				
			}
			
		}
		
	}
	
}
