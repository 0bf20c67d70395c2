/*
 * Listens to a form field's text and writes each change into a shared String array at slot flag.
 * In mode 0 the raw text is stored, and a required field with blank text stores the marker
 * "null_error" instead. In mode 1, check turns the text into a colon-joined list of codes, looked
 * up in a list of maps.
 */
package com.selritia.oa_school.util.workflow;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 动态创建表单
 * 子控件内容变化事件 数据保存
 *加入控件是否必选检测
 *注意：用户可能输入的是空字符串
 *默认控件  内容变化事件 数据保存
 * 
 *
 */
public class ContentValueSave implements TextWatcher{
	/**
	 * Array shared with the form; slot flag belongs to this field.
	 */
	private String[] dataCollect;
	private int flag ;
	private List<HashMap> list;
	private int index ;//0为默认的数据保存类，1为下拉列表数据联动类
	private int isRequired;//是否必填 1必填   2不必填
	/**
	  * 获取HashMap中key名（判断表单是下拉列表类型）
	  * @param map
	  * @return
	*/
	public String[] getKeyName(HashMap map){
		 int mapCount = map.size();
		 String[] s =new String[mapCount];
		 Iterator<String> iterator = map.keySet().iterator();
		 int i=0;
		 while (iterator.hasNext()) {
			 s[i] = iterator.next().toString();
			 i++;
		 }
	  return s;
	}
	
	
	/**
	 * 构造函数
	 * @param array
	 * @param flag
	 */
	public ContentValueSave (String[] array ,String flag,int isRequired){
		// Flag arrives as text and must parse as an int, or the constructor throws
		// NumberFormatException.
		this.flag = Integer.parseInt(flag);
		this.dataCollect =array;
		index=0;
		this.isRequired = isRequired;
	}
	
	public ContentValueSave (String[] array ,String flag,List<HashMap> list){
		this.flag = Integer.parseInt(flag);
		this.dataCollect =array;
		this.list= list;
		index =1;
	}
	
	/**
	 * Uses the first map's keys: name[1]'s value is searched for in content, and name[0]'s value
	 * is appended on a match. For example, content "AB" with items "A" and "C" yields only A's
	 * code. The first map needs at least two keys.
	 */
	public String check(String content){
		StringBuffer sb = new StringBuffer();
		String[] name = this.getKeyName(this.list.get(0));
		System.out.println("String[] name--"+name[0]+"--"+name[1]);
		for(int i=0;i<list.size();i++){
			String item = (String) list.get(i).get(name[1]);
			if(!"".equals(content)&&content.contains(item)){
				sb.append(list.get(i).get(name[0])+":");
			}
		}
		// Drops the trailing ':'; with no match the length is 0 and the result is "".
		int number=sb.toString().length()-1;
		if(number<0){
			number=0;
		}
		return sb.substring(0,number );
	}
	
	/**
	 * 判断数据数组是否为空
	 * @return
	 */
	public Boolean isNull(){
		if(dataCollect.length<=0)
			return true;
		else
			return false;
	}
	
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(index==0){
			if(isRequired==1){
				// Whitespace-only input counts as empty and stores the "null_error" marker.
				if(s.toString() !=null &&s.toString().trim().length()!=0){
					System.out.println("动态输入字符");
					dataCollect[flag] =s.toString();
				}else{
					System.out.println("空字符");
					dataCollect[flag] ="null_error";
				}
			}else{
				dataCollect[flag] =s.toString();
			}

		}else{
			dataCollect[flag] =check(s.toString());
		}

	}


}
