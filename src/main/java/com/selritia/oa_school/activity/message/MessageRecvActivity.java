/*
 * Shows one received message, passed in as a Serializable "message" extra, with its sender, send
 * time and content. Two buttons open the compose activity carrying that message. The layout, the
 * top-bar binding and the compose activity each depend on Global.districtName.
 */
package com.selritia.oa_school.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.message.Message;
import com.selritia.oa_school.util.ui.Line;
import com.selritia.oa_school.util.workflow.ActivityOperate;

public class MessageRecvActivity extends Activity {
	
	Button btn1,btn2;
	Message message=new Message();
	TextView telText;
	TextView timeText;
	TextView contentText;
	private Resources themeResources = null;
	private String pkgName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		
		// setContentView must come before initAppContext, whose initTheme looks up
		// R.id.message_detail in whichever layout was chosen.
		if(Global.districtName.equals("四川")){
			setContentView(R.layout.message_detail_sc);
		}else{
			setContentView(R.layout.message_recv);
		}
		
		
		initAppContext();
		// initView dereferences this message, so the caller has to supply the extra.
		message=(Message) this.getIntent().getSerializableExtra("message");		
		initView();
	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		// TopBar gets the themed resources and package name; the district decides which of its
		// bind methods runs.
		TopBar topbar = new TopBar(this,themeResources,pkgName);
		if(Global.districtName.equals("四川")){
			topbar.noticeBindData();
		}else{
			topbar.bindData();
			}
		initTheme();
	}

	private void initTheme() {
		if (themeResources == null) {
			themeResources = getResources();
		}
		this.findViewById(R.id.message_detail).setBackgroundDrawable(
				this.themeResources.getDrawable(this.themeResources
						.getIdentifier("bg", Global.DRAWABLE, pkgName)));
	}


	private void initView() {
		btn1=(Button) this.findViewById(R.id.message_recv_button1);
		btn2=(Button) this.findViewById(R.id.message_recv_button2);
		this.telText=(TextView) this.findViewById(R.id.message_recv_tel);
		this.timeText=(TextView) this.findViewById(R.id.message_recv_time);
		this.contentText=(TextView) this.findViewById(R.id.message_recv_content);
		
		// Both buttons send the same message to the compose activity and differ only in the "flag"
		// extra, 1 here and 3 below.
		btn1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				
						Intent intent=new Intent();
						intent.putExtra("flag",1);
						intent.putExtra("message",message);
						if(Global.districtName.equals("四川")){
							intent.setClass(MessageRecvActivity.this,MessageWriteActivity.class);
						}else{
							intent.setClass(MessageRecvActivity.this,MessageWriteActivityNew.class);
						}
						
						startActivity(intent);
						
					
			}
		});
		btn2.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				
						Intent intent=new Intent();
						intent.putExtra("flag",3);
						intent.putExtra("message",message);
						if(Global.districtName.equals("四川")){
							intent.setClass(MessageRecvActivity.this,MessageWriteActivity.class);
						}else{
							intent.setClass(MessageRecvActivity.this,MessageWriteActivityNew.class);
						}
						startActivity(intent);
						
					
			}
		});
		String name="";
		// The display name falls back to the sender's phone when the name is null or empty, the
		// same rule the list screen uses.
		if(message.getSenderName() == null || message.getSenderName().equals("")){
			name= message.getSenderPhone();
		}else{
			name= message.getSenderName();		
		}
		
		String time=message.getSendTime();
		String content=message.getMessageContent();
		// The content goes through Line.fromServer before it is shown.
		String contentNew=Line.fromServer(content);
		this.telText.setText(name);
		this.timeText.setText(time);
		this.contentText.setText(contentNew);
		
	}
	
}
