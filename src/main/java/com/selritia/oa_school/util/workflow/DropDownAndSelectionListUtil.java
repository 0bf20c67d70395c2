/*
 * Builds selection controls for a dynamic form from a list of maps holding "text" and "value"
 * keys. RowColProduct returns an inline radio group or a grid of checkboxes, which write the
 * chosen values into dataCollect at the index in the view's tag. getListData opens a dialog for a
 * single choice or several choices and shows the picked texts in an EditText. Each path depends on
 * fields set by a different constructor.
 */
package com.selritia.oa_school.util.workflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selritia.oa_school.R;

import java.util.HashMap;
import java.util.List;

/**
 * 下拉框或列表选择
 * 单选或多选
 */
public class DropDownAndSelectionListUtil {
	public String[] dataCollect;
	public String[] multipleList;
	public String[] multipleButton;
	public int index;
	public List single;
	public Context context;
	
	/**
	 * Sets only dataCollect, the array RowColProduct writes into.
	 */
	public DropDownAndSelectionListUtil(String[] dataCollects){
		this.dataCollect =dataCollects;
	}
	
	/**
	 * Sets context, single and multipleList, which getListData reads; dataCollect stays null.
	 */
	public DropDownAndSelectionListUtil(Context context,int index,List single,String[] multipleList){
		this.context= context;
		this.single =single;
		this.index =index;
		this.multipleList =multipleList;
	}

	
	/**
	 * 行间列式排列
	 * @param v
	 * @param context
	 * @param types
	 * @param line
	 * @param addDate
	 * @return
	 */
	public View RowColProduct(final View v,Context context,int types,int line,final List<HashMap> addDate){
		int lineAssis = 0;
		int rows=(int) Math.ceil((float)addDate.size()/line); //取整
		/**
		 * 像素由dp转px
		 */
		float scale = context.getResources().getDisplayMetrics().density;  
		// With density 2 the padding is 15 * 2.5 = 37 px.
		int padding = (int) (15.0 * (scale + 0.5));
		
		View view=null;
		if(types ==1){
			RadioGroup radioGroup = new RadioGroup(context);
			view =radioGroup;
			// CheckedId equals the item index because each button's id is set to i below. The
			// "text" value is written first and then overwritten, so the "value" entry is what
			// stays in dataCollect.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					System.out.println("---checkedId--"+checkedId+"--"+addDate.get(checkedId).toString());
					String item = addDate.get(checkedId).get("text").toString();
					dataCollect[Integer.parseInt((String) v.getTag())] =item;
					item = addDate.get(checkedId).get("value").toString();
					dataCollect[Integer.parseInt((String) v.getTag())] =item;
				}
			});
			
			// Five or more options are stacked vertically; fewer sit in one row.
			if(addDate.size()>=5){
				radioGroup.setOrientation(RadioGroup.VERTICAL);
			}else{
				radioGroup.setOrientation(RadioGroup.HORIZONTAL);
			}
			
			for(int i=0;i<addDate.size();i++){
				RadioButton radioButton = new RadioButton(context);
				radioButton.setId(i);
				radioButton.setText(addDate.get(i).get("text").toString());
				radioButton.setTextColor(Color.RED);
				radioButton.setButtonDrawable(R.drawable.unit_dep_checkbox);
				radioButton.setPadding(padding, 0, 20, 0);
				radioGroup.addView(radioButton);
			}
		}else if(types ==2){
			// One "true"/"false" slot per item; a slot stays null until its box is clicked.
			multipleButton =new String[addDate.size()];
			LinearLayout linearLayout0 = new LinearLayout(context);
			linearLayout0.setOrientation(LinearLayout.VERTICAL);
			view =linearLayout0;
			for(int i=1;i<=rows;i++){
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setId(i-1);
				
				for(lineAssis=lineAssis;lineAssis<addDate.size();lineAssis++){
					final CheckBox checkBox = new CheckBox(context);
					checkBox.setId(lineAssis);
					checkBox.setText(addDate.get(lineAssis).get("text").toString());
					checkBox.setTextColor(Color.RED);
					checkBox.setPadding(padding, 0, 20, 0);
					checkBox.setButtonDrawable(R.drawable.unit_dep_checkbox);
					checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View box) {
					         if(checkBox.isChecked()){
					        	 System.out.println("v.getId()--"+box.getId());
					        	 // Box ids equal item indexes, so they index both multipleButton
					        	 // and addDate.
					        	 multipleButton[box.getId()] ="true";
					         }else{
					        	 multipleButton[box.getId()] ="false";
					         }
					         StringBuffer sb=new StringBuffer();
							// Rebuilds the whole selection on each click, in item order, as
							// "v0:v2:"; the trailing ':' is then dropped, and no checked items
							// give "".
							for (int j = 0; j < multipleButton.length; j++) {
								if ("true".equals(multipleButton[j])) {
									sb.append(addDate.get(j).get("value")+":");
								}
							}
					         System.out.println("当前多选为---------------\n");
					         int number =sb.toString().length()-1;
					         if(number<0){
					        	 number=0;
					         }
					         String item = sb.substring(0,number );
					         dataCollect[Integer.parseInt((String) v.getTag())] =item;
						}
					});
					linearLayout.addView(checkBox);
					if(lineAssis!=0&&lineAssis%line==0){
						lineAssis++;
						break;
					}
				}
			linearLayout0.addView(linearLayout);
			}
		}
		return view;
	}
	
	/**
	 * 下拉列表或列举弹出框 
	 * @param et
	 * @param types
	 * @param addDate
	 * @return
	 */
	public String getListData(final EditText et,final List<HashMap> addDate ,final int types){
		int i=0;
		final String[] texts =new String[addDate.size()];
		final String[] values =new String[addDate.size()];
		for(i=0;i<addDate.size();i++){
			texts[i]=(String) addDate.get(i).get("text").toString();
			values[i]=(String) addDate.get(i).get("value").toString();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("选择");
		if (types==1) {
			// Item 0 appears pre-checked. A tap replaces single's contents with the tapped index,
			// so single holds at most one entry.
			builder.setSingleChoiceItems(texts, 0, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.out.println("which--"+which);
					index=which;
					if(single.size()>0){
						single.removeAll(single);
					}
					single.add(which);
				}
			});
		}
		
		if (types==2) {
			// Reset on each call, and entries stay null until toggled, matching the all-false
			// initial checks.
			multipleList =new String[addDate.size()];
			boolean [] b =new boolean[addDate.size()]; 
			for(i=0;i<b.length;i++){
				b[i] =false;
			}
			builder.setMultiChoiceItems(texts, b, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					System.out.println("which--"+which+"----isChecked--"+isChecked);
					multipleList[which] =""+isChecked;
				}
			});
		}
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (types==1) 
				{
					// Uses the tapped index, or item 0 (the pre-selected one) when nothing was
					// tapped.
					String i=single.isEmpty()?"0":String.valueOf(single.get(0));
					System.out.println("当前单选为--"+i+"--"+texts[Integer.parseInt(i)]+"---"+values[Integer.parseInt(i)]);
					et.setText(texts[Integer.parseInt(i)]);
				}
				if (types==2)
				{
					// Only the displayed texts reach et, joined with a trailing comma, e.g.
					// "A,C,". The index:value string is only printed.
					StringBuffer sb1=new StringBuffer();
					StringBuffer sb2=new StringBuffer();
					for (int z = 0; z < multipleList.length; z++)
					{
						if("true".equals(multipleList[z]))
						{
					        sb1.append(texts[z]+",");
							sb2.append(z+":"+values[z]+",");
						}
					}
					et.setText(sb1.toString());
					String item =sb2.toString();

					System.out.println("当前多选为------"+item);
				}
					dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
		// Always returns null; results are delivered through et and single.
		return null;
	}
}
