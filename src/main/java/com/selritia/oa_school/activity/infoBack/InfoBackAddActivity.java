/*
 * Builds a feedback message and sends it to chosen people, departments or both. Receivers and
 * attachments are picked in other screens and held in static Variable fields, and onResume copies
 * them back into the labels. Departments are loaded once on a worker thread and cached in
 * pageData1. The handler then opens a multi-choice dialog whose ticks fill deptidList. send checks
 * the input and starts SendThread, which reports back through handler codes that show a toast or
 * close the screen; onDestroy clears the shared receiver and file selections.
 */
package com.selritia.oa_school.activity.infoBack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.FileScanActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.common.listener.UserListener;
import com.selritia.oa_school.activity.user.UserSelectActivity;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.infoBack.InfoBack;
import com.selritia.oa_school.datamodel.user.Department;
import com.selritia.oa_school.service.infoBack.InfoBackService;
import com.selritia.oa_school.service.user.UserService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

public class InfoBackAddActivity extends Activity {
	private Activity activity=this;
	InfoBack infoBack=new InfoBack();//留言实体类
	InfoBackService service=new InfoBackService(activity);//留言服务类
	MyUpdateHandler handler=new MyUpdateHandler();//ui反馈
	private TextView et_infoBackAdd_departmentList;//选择部门组件
	private TextView tv_infoBackAdd_receiverList;//查看接收人组件
	private Button btn_infoBackAdd_receiverChoice;//清除接收人
	private Button btn_infoBackAdd_deptChoice;//清除部门
	private Button btn_infoBackAdd_send;//发送
	private Button btn_infoBackAdd_cancel;//取消
	private TextView attText;//附件名称
	private EditText et_infoBackAdd_topic;//留言主题
	private EditText et_infoBackAdd_content;//留言内容
	PageData pageData1=new PageData();//部门信息
	/**
	 * Read once when the activity object is built, so a later change to UserInfo.companyId is not
	 * seen here.
	 */
	private int companyId=UserInfo.companyId;//公司id
	UserService userService=new UserService(this);//用户接口实体类
	/**
	 * Created on the first successful department load and kept afterwards, so ticks survive
	 * reopening the dialog; its entries line up by index with deptNameList and allDeptid.
	 */
	boolean[] select=null;//部门选择集合
	String[] deptNameList=null;//部门名称集合
	int[] allDeptid=null;//所有部门id
	List<Integer> deptidList=null;//选中部门id集合
	/**
	 * Only ever set to null or to the same array as select, so a write through either name reaches
	 * both.
	 */
	boolean[] lastTimeSelect=null;//上一次选择
	ProgressDialog progressDialog;//等待框
	private String attachmentName="";//附件名称
	private Button attResetBt;//重置附件
	
	/**
	 * One listener serves most views and picks the action by view id; the receiver label has its
	 * own UserListener instead.
	 */
	View.OnClickListener listener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			//清除接收人
			case R.id.btn_infoBack_add_choice:tv_infoBackAdd_receiverList.setText("");
				// Resetting the shared user selection empties Variable.userList, so send sees no
				// personal receivers.
				UserSelectActivity.initUser();
				break;
			//选择部门
			case R.id.et_infoBack_add_deparmentList:Util.showDialogProgress(activity,"请稍侯","数据加载中...");
				new GetDeptThread().start();
				break;
			//清除部门选择列表
			case R.id.btn_infoBack_add_dept_choice:
				// Clearing departments also drops the chosen ids and lastTimeSelect and unchecks
				// every entry of select, so the dialog reopens with nothing ticked.
				et_infoBackAdd_departmentList.setText("");lastTimeSelect=null;deptidList=null;
				if(select!=null){
					for(int i=0;i<select.length;i++){
						select[i]=false;
					}
				}
				break;
			//添加附件
			case R.id.et_infoBack_add_att:uploadAttachment();
				break;
			//重置附件
			case R.id.btn_infoBack_add_att_reset:FileScanActivity.initFileScan();attText.setText("");
				break;
			//发送
			case R.id.btn_infoBack_add_send:send();
				break;
			//取消
			case R.id.btn_infoBack_add_cancel:finish();
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.infoback_add);
		TopBar topbar=new TopBar(this);
		topbar.bindData();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		UserSelectActivity.initUser();
		FileScanActivity.initFileScan();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Selections made in UserSelectActivity and FileScanActivity come back only through
		// Variable, so both labels are rebuilt on each resume; with fileNum 2 and files a.txt and
		// b.doc the label reads "a.txt,b.doc".
		tv_infoBackAdd_receiverList.setText(Utils.listToNameString(Variable.userList));
		attachmentName="";
		for(int i=0;i<Variable.fileNum;i++){
			if(i!=0){
				attachmentName+=",";
			}
			attachmentName+=Variable.fileArray[i].getName();
		}
		attText.setText(attachmentName);
		super.onResume();
	}
	//初始化界面组件
	private void initView(){
		tv_infoBackAdd_receiverList=(TextView)findViewById(R.id.tv_infoBack_add_receiverList);
		et_infoBackAdd_departmentList=(TextView)findViewById(R.id.et_infoBack_add_deparmentList);
		et_infoBackAdd_topic=(EditText)findViewById(R.id.editText_infoBack_add_topic);
		et_infoBackAdd_content=(EditText)findViewById(R.id.et_infoBack_add_content);
		btn_infoBackAdd_receiverChoice=(Button)findViewById(R.id.btn_infoBack_add_choice);
		btn_infoBackAdd_deptChoice=(Button)findViewById(R.id.btn_infoBack_add_dept_choice);
		btn_infoBackAdd_send=(Button)findViewById(R.id.btn_infoBack_add_send);
		btn_infoBackAdd_cancel=(Button)findViewById(R.id.btn_infoBack_add_cancel);
		attText=(TextView)findViewById(R.id.et_infoBack_add_att);
		attResetBt=(Button)findViewById(R.id.btn_infoBack_add_att_reset);
		
		tv_infoBackAdd_receiverList.setOnClickListener(new UserListener(activity,0,false,1));
		et_infoBackAdd_departmentList.setOnClickListener(listener);
		btn_infoBackAdd_receiverChoice.setOnClickListener(listener);
		btn_infoBackAdd_cancel.setOnClickListener(listener);
		btn_infoBackAdd_deptChoice.setOnClickListener(listener);
		btn_infoBackAdd_send.setOnClickListener(listener);
		attText.setOnClickListener(listener);
		attResetBt.setOnClickListener(listener);
	}
	//上传附件
	private int flag=1;
	private void uploadAttachment() {
		//初始化文件选择条
		if(flag==1){
			flag=2;
			FileScanActivity.initFileScan();
		}
		Intent in = new Intent();
		in.setClass(this, FileScanActivity.class);
		startActivity(in);
	}
	//发送
	public void send(){
		// Trimming means a topic of only spaces counts as empty.
		if(et_infoBackAdd_topic==null||"".equals(et_infoBackAdd_topic.getText().toString().trim())){
			Utils.showToast(activity, "请输入留言标题");
			return;
		}
		if(et_infoBackAdd_content==null||"".equals(et_infoBackAdd_content.getText().toString().trim())){
			Utils.showToast(activity, "请输入留言内容");
			return;
		}
		String receiverIdStr=Utils.listToIdString(Variable.userList);//个人接收人
		String departmentListStr=spellDeptid();//组装部门id字符串
		// Either personal receivers or departments is enough; only both empty is refused.
		if("".equals(receiverIdStr)&&"".equals(departmentListStr)){
			Utils.showToast(activity, "接收个人和接收部门不能同时为空...");
			return;
		}else{
			// SendThread dismisses this progress dialog after the service call.
			Util.showDialogProgress(activity,"请稍侯","发送中...");
			new SendThread().start();
		}
		
	}
	//组装部门id字符串
	public String spellDeptid(){
		String departmentListStr="";//组装部门id字符串
		if(deptidList!=null&&deptidList.size()>0){
			for (int deptid : deptidList) {
				departmentListStr+=deptid+",";
			}
			departmentListStr=departmentListStr.substring(0,departmentListStr.length()-1);
		}
		return departmentListStr;
	}
	//创建对话框
	public void createDialog(final String[] deptNameList,final boolean[] select){
		DialogInterface.OnClickListener btnListener=new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm the ticked indexes are mapped through allDeptid and deptNameList;
				// with names A, B, C and ticks {true,false,true} the label becomes "A,C" and
				// deptidList holds allDeptid[0] and allDeptid[2].
				lastTimeSelect=select;
				deptidList=null;
				deptidList=new ArrayList<Integer>();
				String selectedStr="";
					for(int i=0;i<select.length;i++){
						if(select[i]){
							selectedStr+=deptNameList[i];
							deptidList.add(allDeptid[i]);
							selectedStr+=",";
						}
					}
					// With nothing ticked, deptidList is an empty list, so spellDeptid returns ""
					// and send needs personal receivers.
					if(selectedStr.length()<=0){
						et_infoBackAdd_departmentList.setText("");
					}else{
						et_infoBackAdd_departmentList.setText(selectedStr.substring(0,selectedStr.length()-1));
					}
					
				}
			
		};
		new AlertDialog.Builder(this).setTitle("请选择部门").setPositiveButton("确定",btnListener).setMultiChoiceItems(deptNameList,select,new DialogInterface.OnMultiChoiceClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				// Both branches end with select[which] equal to isChecked; the first toggle links
				// lastTimeSelect to select, and later toggles copy it back into select.
				if(lastTimeSelect==null){
					lastTimeSelect=select;
					select[which]=isChecked;
				}else{
					lastTimeSelect[which]=isChecked;
					for(int i=0;i<lastTimeSelect.length;i++){
						select[i]=lastTimeSelect[i];
					}
				}
			}
		}).show();
	}
	
	//处理ui反馈
	class MyUpdateHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the main thread, so the worker threads
			// post these codes instead of touching views: 0 opens the dialog, 1 load failure, 2 no
			// departments, 3 sent and close, 4 send failed.
			switch(msg.what){
			case 0:createDialog(deptNameList,select);break;
			case 1:Utils.showToast(activity, "获取内容失败,请重试");break;
			case 2:Utils.showToast(activity, "没有部门");break;
			case 3:Utils.showToast(activity, "发送成功");finish();break;
			case 4:Utils.showToast(activity,"发送失败，请重试");break;
			}
		
		}
		
	}

	//获取所有部门的线程
	class GetDeptThread extends Thread{
		public void run(){
			// The worker thread gets its own looper before the service calls; Looper.loop at the
			// end then blocks this thread on its message queue.
			Looper.prepare();
			try{
			// Departments are fetched only while the cached page reports no records, so later taps
			// reuse deptNameList and allDeptid.
			if(pageData1.getRecordCount()==0){
			pageData1=userService.getDepartmentList(companyId);
			// A null result is replaced by an empty page, so the size check below shows the "no
			// departments" message.
			if(pageData1==null){
				pageData1=new PageData();
			}
			if(pageData1.getList().size()<=0){
				handler.sendEmptyMessage(2);
				Util.dismissDialogProgress();
			}else{
				if(select==null){
					select=new boolean[pageData1.getList().size()];
				}
				deptNameList=new String[pageData1.getList().size()];
				allDeptid=new int[pageData1.getList().size()];
				for(int i=0;i<pageData1.getList().size();i++){
					Department department=(Department)pageData1.getList().get(i);
					deptNameList[i]=department.getDepartmentName();
					allDeptid[i]=department.getDepartmentId();
				}
			}
			}
			// The dialog needs the departments; with none there is only the message above.
			if(select!=null){
				handler.sendEmptyMessage(0);
			}
			Util.dismissDialogProgress();
			}catch (Exception e) {
				e.printStackTrace();
				Util.dismissDialogProgress();
				// Any exception while loading ends with the failure toast, code 1.
				handler.sendEmptyMessage(1);
			}
			Looper.loop();
		}
	}
	
	class GetUserTread extends Thread{
		public void run(){
			super.run();
		}
	}

	//发送留言线程
	class SendThread extends Thread{
		public void run(){
			Looper.prepare();
			String receiverIdStr=Utils.listToIdString(Variable.userList);//个人接收人
			String departmentListStr=spellDeptid();//组装部门id字符串
			// With no personal receivers the id string "-1" is sent, while the department string
			// may be "".
			if(receiverIdStr==null||"".equals(receiverIdStr)){
				receiverIdStr="-1";
			}
			String topic=et_infoBackAdd_topic.getText().toString();//留言主题
			String content=et_infoBackAdd_content.getText().toString();//留言主体

		// The service call runs on this worker thread, and its boolean picks success code 3 or
		// failure code 4.
		if(service.sendMessage(receiverIdStr,departmentListStr,topic,content)){
			handler.sendEmptyMessage(3);
		}else{
			handler.sendEmptyMessage(4);
		}
		Util.dismissDialogProgress();
		Looper.loop();
		}
		
	}
	   
}
