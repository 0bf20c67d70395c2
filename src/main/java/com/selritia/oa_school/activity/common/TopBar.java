/*
 * Builds an activity's title bar at run time from views it finds in the activity's layout: a home
 * button, a back or exit button, and a breadcrumb of text labels appended to the ll_topbar_home
 * row, optionally separated by divider images. Callers pick one bind method, and each runs a fixed
 * sequence of private steps, so the order in which views are appended sets their left-to-right
 * order. Which labels and click actions apply is chosen by testing the suffix of
 * activity.getClass().toString(), which has the form "class <fully qualified name>". The themed
 * methods read drawables and colours by name from themeResources under defPackage, which only the
 * three-argument constructor sets.
 */
package com.selritia.oa_school.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.ImTimerTask;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.activity.system.SettingActivity;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.system.MenuS;
import com.selritia.oa_school.service.system.MenuService;
import com.selritia.oa_school.service.system.MenuTservice;
import com.selritia.oa_school.util.Utils;

import java.util.List;

/**
 * Decorates the existing views of one activity; each bind call appends new child views, so calling
 * a bind method twice on the same activity adds the buttons and labels twice.
 */
public class TopBar {
    private Context mContext;
	/**
	 * The activity whose layout is decorated and whose class name drives most of the label and
	 * click choices below.
	 */
	Activity activity;
	 private SharedPreferences sp;
	 
	 /**
	  * Holds the last button created by initRoot or initNewBack; each of those calls replaces the
	  * reference.
	  */
	 Button btHome;
	 private Handler handler;
	 
	 /**
	  * Only read by initNewPath for MailReceiverListActivity: 0 labels the page 发件箱, 1 labels it
	  * 收件箱, and the default -1 adds no label.
	  */
	 int flag=-1;
	 UpdateListener updateListener=null;
	 
	 /**
	  * Resources and package used to look up themed drawables and colours by name; both keep their
	  * defaults unless the three-argument constructor is used, so panelBindData and noticeBindData
	  * need that constructor.
	  */
	 private Resources 	themeResources = null;
	 private String 	defPackage     = "";
	 
  /**
   * Takes the flag that initNewPath uses to label MailReceiverListActivity.
   */
  public TopBar(Activity activity,int flag) {
        this.activity = activity;
        this.flag = flag;
    }
  public TopBar(Activity activity) {
      this.activity = activity;
  }
  
  /**
   * Sets the theme source needed by panelBindData, noticeBindData and their steps addNewPath,
   * initPanelRoot, initNewBack and initNewRoot.
   */
  public TopBar(Activity activity,Resources rs,String defPk) {
      this.activity = activity;
      themeResources = rs;
      defPackage = defPk;
  }
  
  public interface UpdateListener
  {
      public void update();
  }
  
    public void setUpdateListener(UpdateListener updateListener)
    {
        this.updateListener = updateListener;
    }
 public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
/**
   * 绑定数据
   */
    public void bindData() {
    	
    	// Gives the plain bar: home button and user name from initRoot, then the back-button
    	// behaviour, with no breadcrumb labels.
    	this.initRoot();
    	this.initBack();
    }
    
    private void initSort(){
    	 // Shows the sort button only on MailReceiveListActivity; other activities keep whatever
    	 // visibility the layout gives it.
    	 Button btn_sort=(Button) activity.findViewById(R.id.btn_sort);
    	 if(activity.getClass().toString().endsWith("MailReceiveListActivity")){
    		 btn_sort.setVisibility(View.VISIBLE);
    	 }
    }
    
    public void bindData2() {
    	
    	// Same as bindData, with a breadcrumb built from MenuTservice's menu list placed after the
    	// name and before the back button is wired.
    	this.initRoot();
    	this.initPath2();
    	this.initBack();
    }
    
    
    public void bindData3(){
    	// Builds the breadcrumb from menu.xml and turns the back button into a settings button
    	// instead of calling initBack.
    	this.initRoot();
    	this.initPath();
    	this.panelBindData2();
    }
    
    public void noticeBindData() {
    	
    	// The new back button is appended first so it sits left of the page label added next;
    	// initNewRoot then restyles the fixed bt_topbar_back as the home button.
    	this.initNewBack();
    	this.initNewPath();

    	this.initNewRoot();
    }
    
    public void panelBindData2(){
    	  // Repurposes the layout's back button: on PanelActivity it opens SettingActivity and the
    	  // panel stays open; on any other activity it finishes the activity.
    	  Button iv = (Button) activity.findViewById(R.id.bt_topbar_back);
    	  iv.setBackgroundResource(R.drawable.oa_setting);
    	  iv.setText("设置");
    	  iv.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View paramView) {
            	Log.d("activity", "--------:" + activity.getClass().toString());
                if(activity.getClass().toString().endsWith("PanelActivity")){
                	final PanelActivity panel = (PanelActivity) activity;
                	panel.startActivity(new Intent(panel,SettingActivity.class));
              }else{
              activity.finish();
              }
              }
          });
    }
    
    
    public void panelBindData(){
    	 // Puts the user name into the row before the themed background and button are applied.
    	 initPanelRoot();
    	 
    	 RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.topbar_layout);
    	 // getIdentifier returns 0 when no drawable of that name exists in defPackage, and
    	 // getDrawable then throws Resources.NotFoundException, so the theme must supply
    	 // top_bar_bg and top_bar_refresh_selector.
    	 int resID = themeResources.getIdentifier("top_bar_bg",Global.DRAWABLE, defPackage);
    	 rl.setBackgroundDrawable( themeResources.getDrawable(resID));
    	 
    	  
    	  Button iv = (Button) activity.findViewById(R.id.bt_topbar_back);
          int btResID = themeResources.getIdentifier("top_bar_refresh_selector",Global.DRAWABLE, defPackage);
          iv.setBackgroundDrawable( themeResources.getDrawable(btResID));
    	  // The refresh button is themed and wired but left GONE, so it takes no space and can't
    	  // be tapped unless its visibility is changed later.
    	  iv.setVisibility(View.GONE);
    	 
    	  iv.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View paramView) {
            	  Utils.showToast(activity,"刷新数据");
              }
        });
    	  
    }
 
    
    private void initBack() {
         Button iv = (Button) activity.findViewById(R.id.bt_topbar_back);
         // INVISIBLE rather than GONE keeps the button's space in the bar, so the rest of the row
         // does not shift; the click listener below is still attached.
         if(activity.getClass().toString().endsWith("UserWorkFlowApplyCompleteActivity")){
        	 iv.setVisibility(View.INVISIBLE);
         }
         iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
          	Log.d("activity", "--------:" + activity.getClass().toString());
            // On the panel the back button asks for confirmation through exitAlertDialog instead
            // of closing at once; everywhere else it just finishes the activity.
            if(activity.getClass().toString().endsWith("PanelActivity")){
              	final PanelActivity panel =(PanelActivity)activity;
              	panel.exitAlertDialog();
            }else{
            activity.finish();
            }
            }
        });
    }
    
    private void initPath2(){
    	MenuTservice  service=new MenuTservice(activity);
    	List<MenuS> menuList=service.getMenuList();
     String className = activity.getClass().toString();
    	// Uses the first menu whose key matches and stops; if none matches, nothing is added. For
    	// a menu activity value "schedule.X" the key is "sched", and the class name only needs to
    	// contain it somewhere.
    	for(int i=0;i<menuList.size();i++){
    		MenuS menu=menuList.get(i);
    		String act=menu.getActivity();
    		String name=menu.getName();
    		// substring(0,5) needs an activity value of at least five characters; a shorter one
    		// throws StringIndexOutOfBoundsException.
    		String actIndex=act.substring(0,5);
    		if(className.indexOf(actIndex)>=0){
    			addPath(name,"com.selritia.oa_school.activity."+act);
    			// Only the four schedule pages get a second label; other matches show just the
    			// menu name.
    			if(className.endsWith("ScheduleAddActivity")){
    				addPath("新建日程");
    			}else if(className.endsWith("Schedule4ListActivity")){
    				addPath("日程列表");
    			}else if(className.endsWith("ScheduleUpdateActivity")){
            	    addPath("修改日程");
                }else if(className.endsWith("ScheduleContentActivity")){
                	addPath("日程内容");
                }
    			break;
    		}
    	}
    }
    private void initNewPath(){
        MenuService service = new MenuService(activity);
        List<MenuS> menuList = service.getMenusFromXml("menu.xml");
        
      String className = activity.getClass().toString();
    			// Each class gets at most one label, from the first suffix test that matches, and
    			// the method returns right after it; a class matching none gets no label. As these
    			// are suffix tests, a class such as PatriarchContactActivity also lands in the
    			// ContactActivity branch.
    			if(className.endsWith("MessageRecvListActivity")||className.endsWith("MessageRecvActivity")||className.endsWith("MailReceiveListActivity")){
    				addNewPath("收件箱");
    				return;
    			}else if(className.endsWith("MessageSendListActivity")||className.endsWith("MessageSendWaitListActivity")||className.endsWith("MailSendListActivity")){
    				addNewPath("发件箱");
    				return;
    			}else if(className.endsWith("MessageWriteActivity")){
            	    addNewPath("写信息");
            	    return;
            	}else if(className.endsWith("MailWriteActivity")){
            		addNewPath("写邮件");
            		return;
                }else if(className.endsWith("MailDetailActivity")){
            	    addNewPath("邮件详情");
            	    return;
            	}else if(className.endsWith("DispatchApplyActivity")||className.endsWith("DispatchApplyContentActivity")){
                    addNewPath("收文登记");
                    return;
                }else if(className.endsWith("DispatchPendingActivity")){
                    addNewPath("待办收文");
                    return;
                }else if(className.endsWith("DispatchSearchActivity")){
                    addNewPath("收文查询");
                    return;
                }else if(className.endsWith("DispatchTransactInfoActivity")||className.endsWith("DispatchTransactTabActivity")
                		||className.endsWith("DispatchTransactSearchTab")||className.endsWith("DispatchTransactTab")){
                    addNewPath("收文详情");
                    return;
                }else if(className.endsWith("MailReceiverListActivity")){
                	// The flag from the two-argument constructor picks the box: 0 is the outbox, 1
                	// the inbox, and any other value, including the default -1, leaves the page
                	// without a label.
                	if(flag==0)
                		addNewPath("发件箱");
                	if(flag==1)
                		addNewPath("收件箱");
                	return;
                }else if(className.endsWith("InfoBackListActivity")){
                    addNewPath("留言查看");
                    return;
                }else if(className.endsWith("InfoBackAddActivity")){
                    addNewPath("新建留言");
                    return;
                }else if(className.endsWith("InfoBackViewActivity")||className.endsWith("InfoBackRecvActivity")){
                    addNewPath("查看留言");
                    return;
                }else if(className.endsWith("ScheduleAddActivity")){
        	        addNewPath("新建日程");
        	        return;
            	}else if(className.endsWith("Schedule4ListActivity")){
        		    addNewPath("日程列表");
        		    return;
                }else if(className.endsWith("ScheduleUpdateActivity")){
            	    addNewPath("修改日程");
            	    return;
                }else if(className.endsWith("ScheduleContentActivity")){
                	addNewPath("日程内容");
                	return;
                }else if(className.endsWith("ReportWriteActivity")){
                	addNewPath("写报告");
                	return;
                }else if(className.endsWith("ReportSendListActivity")){
            		addNewPath("发件箱");
            		return;
                }else if(className.endsWith("ReportDraftListActivity")){
                	addNewPath("草稿箱");
                	return;
                }else if(className.endsWith("ReportReceiveListActivity")){
                	addNewPath("收件箱");
                	return;
                }else if(className.endsWith("ReportReplyActivity")){
                	addNewPath("回复报告");
                	return;
                }else if(className.endsWith("DocumentApplyActivity")||className.endsWith("DocumentWriteActivity")){
                	addNewPath("发文申请");
                	return;
                }else if(className.endsWith("DocumentPendingActivity")){
                	addNewPath("待办发文");
                	return;
                }else if(className.endsWith("DocumentSearchActivity")){
                	addNewPath("发文查询");
                	return;
                }else if(className.endsWith("DocumentDetailTab")){
                	addNewPath("发文详情");
                	return;
                }else if(className.endsWith("DocumentProcess")){
                	addNewPath("办理过程");
                	return;
                }else if(className.endsWith("ContactActivity")){
                	addNewPath("通讯录");
                	return;
                }else if(className.endsWith("UserDetailActivity")){
                	addNewPath("用户详情");
                	return;
                }else if(className.endsWith("ImListActivity")){
                	addNewPath("即时聊天");
                	return;
                }else if(className.endsWith("NoticeActivity")){
                	addNewPath("公告");
                	return;
                }else if(className.endsWith("NoticeContentActivity")){
                	addNewPath("公告正文");
                	return;
                }else if(className.endsWith("UserSelectActivity")){
                	addNewPath("选择收件人");
                	return;
                }else if(className.endsWith("FileScanActivity")){
                	addNewPath("选择文件");
                	return;
                }
    }
    /**
     * Takes the text after "activity." in the class name and uses the next package segment as the
     * module. For "class com.selritia.oa_school.activity.dispatch.DispatchPendingActivity" it
     * yields "dispatch", then adds the path "收文" then "待办收文". If the name has no "." after that
     * segment, indexOf returns -1 and substring throws.
     */
    private void initPathName(){
    	 String act = activity.getClass().toString();
    	 // 9 is the length of "activity.", so act begins at the sub-package; in the example above
    	 // act becomes "dispatch.DispatchPendingActivity".
    	 act = act.substring(act.indexOf("activity.")+9);
    	 String bkName = act.substring(0,act.indexOf("."));
    	 // Only the dispatch module is handled; in any other module nothing is added, and a
    	 // dispatch page not listed below gets just 收文.
    	 if(bkName.equals("dispatch")){
    		 addPath("收文");
    		 if(act.endsWith("DispatchApplyActivity")||act.endsWith("DispatchApplyContentActivity")){
    			 addPath("收文登记");
    			 return;
    		 }else if(act.endsWith("DispatchPendingActivity")){
    			 addPath("待办收文");
    			 return;
    		 }else if(act.endsWith("DispatchSearchActivity")){
    			 addPath("收文查询");
    			 return;
    		 }else if(act.endsWith("DispatchTransactInfoActivity")||act.endsWith("DispatchTransactTabActivity")
    				 ||act.endsWith("DispatchTransactSearchTab")||act.endsWith("DispatchTransactTab")){
    			 addPath("收文详情");
    			 return;
    		 }else if(act.endsWith("DispatchSuperviseActivity")){
    			 addPath("需催办收文");
    			 return;
    		 }
    	 }
    }
    private void initPath(){
    	MenuService service = new MenuService(activity);
        List<MenuS> menuList = service.getMenusFromXml("menu.xml");
       String className = activity.getClass().toString();
    	// Walks the menu.xml menus in order; the first menu whose five-character key occurs in the
    	// class name supplies the first label, a page-specific second label may follow, and the
    	// loop stops. With an empty list nothing is added.
    	for(int i=0;i<menuList.size();i++){
    		MenuS menu=menuList.get(i);
    		String act=menu.getActivity();
    		String name=menu.getName();
    		// Same precondition as in initPath2: an activity value shorter than five characters
    		// makes substring throw.
    		String actIndex=act.substring(0,5);
    		if(className.indexOf(actIndex)>=0){
    			addPath(name,"com.selritia.oa_school.activity."+act);
    			// Only the first matching suffix below adds a second label; pages not listed show
    			// just the menu name.
    			if(className.endsWith("MessageRecvListActivity")||className.endsWith("MailReceiveListActivity")){
    				addPath("收件箱");
    			}else if(className.endsWith("MessageSendListActivity")||className.endsWith("MessageSendWaitListActivity")||className.endsWith("MailSendListActivity")){
    				addPath("发件箱");
    			}else if(className.endsWith("MessageWriteActivityNew")){
            	    addPath("写信息");
            	}else if(className.endsWith("MessageRecvActivity")){
            		addPath("短信详情");
                }else if(className.endsWith("MailWriteActivity")){
            		addPath("写邮件");
                }else if(className.endsWith("MailDetailActivity")){
            	    addPath("邮件详情");
            	}else if(className.endsWith("DispatchApplyActivity")||className.endsWith("DispatchApplyContentActivity")){
                    addPath("收文登记");
                }else if(className.endsWith("DispatchPendingActivity")){
                    addPath("待办收文");
                }else if(className.endsWith("DispatchSearchActivity")){
                    addPath("收文查询");
                }else if(className.endsWith("DispatchTransactInfoActivity")||className.endsWith("DispatchTransactTabActivity")
                		||className.endsWith("DispatchTransactSearchTab")||className.endsWith("DispatchTransactTab")){
                    addPath("收文详情");
                }else if(className.endsWith("InfoBackListActivity")){
                    addPath("留言查看");
                }else if(className.endsWith("InfoBackAddActivity")){
                    addPath("新建留言");
                }else if(className.endsWith("InfoBackViewActivity")||className.endsWith("InfoBackRecvActivity")){
                       addPath("查看留言");
                }else if(className.endsWith("ScheduleAddActivity")){
        	        addPath("新建日程");
            	}else if(className.endsWith("Schedule4ListActivity")){
        		    addPath("日程列表");
                }else if(className.endsWith("ScheduleUpdateActivity")){
            	    addPath("修改日程");
                }else if(className.endsWith("ScheduleContentActivity")){
                	addPath("日程内容");
                }else if(className.endsWith("ReportWriteActivity")){
                	addPath("写报告");
                }else if(className.endsWith("ReportSendListActivity")){
            		addPath("发件箱");
                }else if(className.endsWith("ReportDraftListActivity")){
                	addPath("草稿箱");
                }else if(className.endsWith("ReportReceiveListActivity")){
                	addPath("收件箱");
                }else if(className.endsWith("ReportReplyActivity")){
                	addPath("回复报告");
                }else if(className.endsWith("DocumentApplyActivity")||className.endsWith("DocumentWriteActivity")){
                	addPath("发文申请");
                }else if(className.endsWith("DocumentPendingActivity")){
                	addPath("待办发文");
                }else if(className.endsWith("DocumentSearchActivity")){
                	addPath("发文查询");
                }else if(className.endsWith("DocumentDetailTab")){
                	addPath("发文详情");
                }else if(className.endsWith("DocumentProcess")){
                	addPath("办理过程");
                }else if(className.endsWith("ContactActivity")){
                	addPath("通讯录");
                }else if(className.endsWith("UserDetailActivity")){
                	addPath("用户详情");
                }else if(className.endsWith("ImListActivity")){
                	addPath("即时聊天");
                }else if(className.endsWith("DocumentSuperviseActivity")){
                	addPath("督办发文");
                }else if(className.endsWith("DispatchSuperviseActivity")){
                	addPath("需催办收文");
                }else if(className.endsWith("workflow.WorkFlowApplyActivity")
                		||className.endsWith("workflow.WorkFlowApplyCreateActivity")
                		||className.endsWith("workflow.WorkFlowApplyWriteActivity")
                		||className.endsWith("workflow.WorkFlowApplyCompleteActivity")){
                	addPath("申请");
                }else if(className.endsWith("workflow.WorkFlowPendingActivity")
                		||className.endsWith("workflow.WorkFlowTransactTab")
                		||className.endsWith("workflow.WorkFlowTransactInfoActivity")
                		||className.endsWith("workflow.WorkFlowTransactAttachmentActivity")
                		||className.endsWith("workflow.WorkFlowTransactProcessActivity")){
                	addPath("办理");
                }else if(className.endsWith("workflow.WorkFlowSearchActivity")){
                	addPath("查询");
                }else if(className.endsWith("UserWorkFlowApplyActivity")
                		||className.endsWith("UserWorkFlowApplyCreateActivity")
                		||className.endsWith("UserWorkFlowApplyWriteActivity")
                		||className.endsWith("UserWorkFlowApplyCompleteActivity")){
                	addPath("申请");
                }else if(className.endsWith("UserWorkFlowPendingActivity")
                		||className.endsWith("UserWorkFlowTransactTab")
                		||className.endsWith("UserWorkFlowTransactInfoActivity")
                		||className.endsWith("UserWorkFlowPendingCompleteActivity")
                		||className.endsWith("UserWorkFlowPendingWriteActivity")
                		||className.endsWith("UserWorkFlowTransactCompleteActivity")
                		||className.endsWith("UserWorkFlowTransactReturnActivity")
                		||className.endsWith("UserWorkFlowTransactProcessActivity")){
                	addPath("办理");
                }else if(className.endsWith("UserWorkFlowSearchActivity")){
                	addPath("查询");
                }else if(className.endsWith("PlanTabActivity")){
                	addPath("计划");
                }
    			break;
    		}else if(className.endsWith("PatriarchContactActivity")){
    			addPath("通讯录");
    			break;
            }else if(className.endsWith("ClassGroupTreeActivity")){
            	addPath("组别列表");
                break;
            }else if(className.endsWith("SettingActivity")){
            	addPath("设置");
                break;
            }else if(className.endsWith("ChangePasswordActivity")){
            	addPath("修改密码");
                break;
            }
    	}
    } 
    
    /**
    * 动态设置菜单路径
    */
    private void addPath(String actName,String act){
    	//添加菜单路径图片
    	LinearLayout rl = (LinearLayout)activity.findViewById(R.id.ll_topbar_home);
    	 // Each label is preceded by a divider image, so the row reads home, divider, label,
    	 // divider, label, with new views appended at the right end.
    	 ImageView iv = new ImageView(activity);
    	 iv.setImageResource(R.drawable.top_bar_divi);
    	 rl.addView(iv);
    	 //添加菜单路径文字
    	 TextView tv = new TextView(activity);
    	 tv.setText(actName);
    	 tv.setGravity(Gravity.CENTER);
    	 // Fixed dark grey regardless of theme; setTextSize(16) is in scaled pixels.
    	 tv.setTextColor(Color.parseColor("#ff444444"));
    	 tv.setTextSize(16);
    	 rl.addView(tv); 
    }
    
    /**
    * 动态设置菜单路径
    */
    private void addNewPath(String actName){
    	//添加菜单路径文字
    	LinearLayout rl = (LinearLayout)activity.findViewById(R.id.ll_topbar_home);
       // Themed variant: no divider, a 20-pixel left padding instead, and a colour looked up by
       // the name panel_text_color, so it needs the theme constructor.
       TextView tv=new TextView(activity);
    	tv.setText(actName);
    	tv.setGravity(Gravity.CENTER);
    	tv.setTextColor(themeResources.getColor( themeResources.getIdentifier("panel_text_color",Global.COLOR, defPackage)));
    	tv.setTextSize(16);
    	tv.setPadding(20, 0, 0, 0);
    	rl.addView(tv);
    }
    
    /**
     * 动态设置菜单路径
     */
    private void addPath(String actName){
    	//添加菜单路径图片
    	LinearLayout rl = (LinearLayout)activity.findViewById(R.id.ll_topbar_home);
    	 ImageView iv = new ImageView(activity);
    	 // Unlike the two-argument overload, the divider gets explicit WRAP_CONTENT layout params
    	 // rather than the defaults LinearLayout generates on addView.
    	 iv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
    	 iv.setImageResource(R.drawable.top_bar_divi);
    	 rl.addView(iv);
    	 //添加菜单路径文字
    	 TextView tv = new TextView(activity);
    	 tv.setText(actName);
    	 tv.setGravity(Gravity.CENTER);
    	 tv.setTextColor(Color.parseColor("#ff444444"));
    	 tv.setTextSize(16);
    	 rl.addView(tv); 
    }
   private void initPanelRoot(){
	   LinearLayout rl = (LinearLayout)activity.findViewById(R.id.ll_topbar_home);
       // A layout without ll_topbar_home is tolerated here: the name label is simply skipped.
       if(rl!=null){
          TextView tv=new TextView(activity);
       		  tv.setText(currentName());
       		  tv.setGravity(Gravity.CENTER_VERTICAL);
             	tv.setTextColor(themeResources.getColor( themeResources.getIdentifier("panel_text_color",Global.COLOR, defPackage)));
             	// 22sp, larger than the 16sp breadcrumb labels, so the user name reads as the
             	// panel title.
             	tv.setTextSize(22);
             	tv.setPadding(20, 0, 0, 0);
             	rl.addView(tv);
            }
   }
   
   private void initNewBack(){
	   LinearLayout rl = (LinearLayout)activity.findViewById(R.id.ll_topbar_home);
	   if(rl!=null){
	        	btHome = new Button(activity);
	        	btHome.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        	btHome.setBackgroundDrawable( themeResources.getDrawable( themeResources.getIdentifier("top_bar_back_selector",Global.DRAWABLE, defPackage)));
	        	// The button reads 退出 on the panel and 返回 elsewhere, matching what the click does
	        	// there.
	        	btHome.setText(activity.getClass().toString().endsWith("PanelActivity") ? "退出" : "返回");
	        	btHome.setOnClickListener(new View.OnClickListener() {
	                 @Override
	                 public void onClick(View paramView) {
	                	 // On the panel the click starts the panel's ExitThread and then still
	                	 // reaches the final else below, which finishes the activity, since this
	                	 // check is not part of the else-if chain.
	                	 if(activity.getClass().toString().endsWith("PanelActivity")){
                		 	 final PanelActivity panel = (PanelActivity) activity;
                	    	 panel.new ExitThread().start();
	                	 }
	                 	 if (activity.getClass().toString().endsWith("ScheduleContentActivity")
	                 			 || activity.getClass().toString().endsWith("ScheduleUpdateActivity") ) {
	                 		// Result code 1 lets the activity that started the schedule page see
	                 		// in onActivityResult that it was left through this button.
	                 		activity.setResult(1);
	                 		activity.finish();
	                 	 }else if(activity.getClass().toString().endsWith("UnitDepActivity")){

                        	// Clears the two static department lists in Variable before closing,
                        	// so the next opening of the department page begins with empty lists.
                        	Variable.departmentList.clear();
                        	Variable.copyDepartmentList.clear();
                        	activity.finish();
                        	
                        }else {
	                 		activity.finish();
	                 	 }
	                 }
	        	 });
	        	// Appended into ll_topbar_home, so noticeBindData must call this before
	        	// initNewPath for the button to sit left of the label.
	        	rl.addView(btHome);
	   }
   }
   
   private void initNewRoot(){
	  // Unlike the row lookups, topbar_layout and bt_topbar_back are used without a null check, so
	  // the layout must contain both.
	  RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.topbar_layout);
	  int resID = themeResources.getIdentifier("top_bar_bg",Global.DRAWABLE, defPackage);
	  rl.setBackgroundDrawable( themeResources.getDrawable(resID));
	  
	  
	  Button iv = (Button)activity.findViewById(R.id.bt_topbar_back);
      int btResID = themeResources.getIdentifier("top_bar_home_selector",Global.DRAWABLE, defPackage);
      iv.setBackgroundDrawable( themeResources.getDrawable(btResID));
      iv.setText("首页");
	  iv.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View paramView) {
        	  // On the panel itself the home button does nothing; elsewhere it stops ImTimerTask's
        	  // task, opens PanelActivity and closes the current page.
        	  if (!activity.getClass().toString().endsWith("PanelActivity")) {
    				ImTimerTask.stopTask();
                	Utils.startActivity(activity, PanelActivity.class);
        	      activity.finish();
              	  }
          }
    });
	  
   }
   
   /**
    * 设置主菜单
    */
    private void initRoot(){
      LinearLayout rl = (LinearLayout)activity.findViewById(R.id.ll_topbar_home);
      if(rl!=null){
       	btHome = new Button(activity);
       	btHome.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
       	btHome.setBackgroundResource(R.drawable.top_bar_home_selector);
       	btHome.setText("首页");
       	btHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                	// Same home behaviour as initNewRoot, but styled with the app's own drawable
                	// rather than a themed one.
                	if (!activity.getClass().toString().endsWith("PanelActivity")) {
        				ImTimerTask.stopTask();
                    	Utils.startActivity(activity, PanelActivity.class);
            	    activity.finish();
                   }
                }
       	 });
       	rl.addView(btHome);
       	
       	ImageView iv = new ImageView(activity);
       	 iv.setImageResource(R.drawable.top_bar_divi);
       	 TextView tv=new TextView(activity);
       	 // Settings and password pages get no divider and an empty label; the TextView is still
       	 // added, and initPath can then add 设置 or 修改密码 after it.
       	 if(!(activity.getClass().toString().endsWith("SettingActivity")||activity.getClass().toString().endsWith("ChangePasswordActivity"))){
       		  rl.addView(iv);
       	      tv.setText(currentName());
       	 }
       	tv.setGravity(Gravity.CENTER);
       	tv.setTextColor(Color.parseColor("#ff444444"));
       	tv.setTextSize(16);
       	rl.addView(tv);
      }
    }
	
    private String currentName(){
    	// Read from the static field of UserInfo at call time, so the label shows whatever value
    	// is set when the bar is built.
    	return UserInfo.userName;
    }
}
