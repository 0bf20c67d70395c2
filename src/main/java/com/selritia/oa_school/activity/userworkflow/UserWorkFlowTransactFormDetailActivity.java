package com.selritia.oa_school.activity.userworkflow;

import com.selritia.oa_school.activity.workflow.WorkFlowTransactFormDetailActivity;

/**
 * 全屏查看表单：与办公流程的全屏表单相同，显示办理界面传来的表单内容（extra "content"，HTML）
 */
public class UserWorkFlowTransactFormDetailActivity extends WorkFlowTransactFormDetailActivity {
}
