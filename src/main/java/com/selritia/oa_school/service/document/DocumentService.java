/*
 * Wraps each document-workflow request to the server in the same steps. It builds a
 * DocumentCommand, sets a numeric command code and its parameters, and sends it through the shared
 * Transport. It then passes the reply to checkValid and re-wraps it in a new DocumentCommand whose
 * accessor parses the typed result. Each method catches any Exception, prints its stack trace and
 * returns a default: null, -1 or false. Several submit methods read static attachment state from
 * Variable (fileNum, fileArray, contentName, contentPath, officeFile), so the caller must fill
 * that state before calling them.
 */
package com.selritia.oa_school.service.document;

import android.app.Activity;

import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.document.DocumentCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.document.Document;
import com.selritia.oa_school.datamodel.document.OptionNode;
import com.selritia.oa_school.datamodel.document.SettingInfo;
import com.selritia.oa_school.service.BaseService;
import com.selritia.oa_school.transport.Transport;

import java.io.File;
import java.util.HashMap;

/**
 * Every public method is independent and stateless apart from the shared transport and the static
 * Variable fields, so calls can be made in any order.
 */
public class DocumentService extends BaseService {
	/**
	 * One Transport per service instance, reused by every request this service sends.
	 */
	Transport transport = new Transport();

	public DocumentService(Activity activity) {
		// The activity is assigned through the class name to a static field, so all service
		// instances see whichever Activity was passed most recently.
		DocumentService.activity = activity;
	}

	// 拟发文件列表 返回参数--------- 拟发文件列表
	public PageData getApplyList() {
		DocumentCommand documentCommand;
		// Stays null if submit, checkValid or parsing throws, so callers must treat null as
		// failure.
		PageData result = null;
		try {
			documentCommand = new DocumentCommand();
			// The command code alone selects this request; no other parameters are set.
			documentCommand.setCommand(2191);
			BaseCommand base = transport.submit(documentCommand);
			// Validation runs before the reply is parsed; if it throws, the catch below skips
			// parsing and null is returned.
			checkValid(base);
			// The request object is replaced by one built from the reply, whose getters read the
			// returned data rather than the fields set above.
			documentCommand = new DocumentCommand(base);
			result = documentCommand.getApplyList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取详细流程 参数 id 和 statu----流程单
	public com.selritia.oa_school.datamodel.document.Process getProcessDetail(long id, long statu) {
		// Uses the fully qualified name, so this data-model Process type is not confused with
		// java.lang.Process.
		com.selritia.oa_school.datamodel.document.Process result = null;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(2192);
			documentCommand.setDocumentId(id);
			// The statu argument travels in the command's type-id field.
			documentCommand.setTypeId(statu);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			result = documentCommand.getProcess();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取流程下一环节详细信息（环节、经手人、模块（抄送部门、标题、章节占用等))
	// 参数 curNode当前环节id 和 typeId 模块id
	public OptionNode getOptionNodeDetail(long curNode, long typeId) {
		// Null is returned on any failure, just like the list methods.
		OptionNode result = null;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(21916);
			// The current node goes in id and the module type in id2; swapping them would ask the
			// server about the wrong node.
			documentCommand.setId(curNode);
			documentCommand.setId2(typeId);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			result = documentCommand.getOptionNode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 提交已拟发文件 参数 typeId 模块id,priority 紧急程度
	// departmentId发文部门id,jobId 拟稿人id, mainTopic给主题,fileNum 文号,checkPeople
	// 领导批示, nextNode 下一环节
	// transactorIds 经手人数组，isSendMessage 是否发送短信
	// allowDocNumSame 是否允许发文号相同
	public int sendApplyContent(Long typeId, int priority, int departmentId,
			int jobId, String mainDepartment, String copyDepartment,
			String topic, String fileNum, String documentName,
			String checkPeople, long nextNode, String transactorIds,
			boolean isSendMessage, boolean isSendStraight,
			boolean allowDocNumSame) {
		// Stays -1 unless the server reply is parsed, so -1 always means the request did not
		// complete here.
		int result = -1;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(2193);
			// All draft fields travel inside one Document item, not as separate command fields.
			Document item = new Document();
			item.setTypeId(typeId);
			item.setPriority(priority);
			item.setDepartmentId(departmentId);
			item.setJobId(jobId);
			item.setSendDepartmentName(mainDepartment);
			item.setCopySendDepartmentName(copyDepartment);
			item.setMainTopic(topic);
			item.setDocumentNum(fileNum);
			item.setDocumentName(documentName);
			item.setCheckPeople(checkPeople);
			item.setNextStepId(nextNode);
			item.setTransactorIds(transactorIds);
			item.setSendMessage(isSendMessage);
			item.setSendStraight(isSendStraight);
			// The attachment count comes from static Variable state set elsewhere, not from a
			// parameter.
			int attachmentNum = Variable.fileNum;
			// Both arrays are sized to Global.attachmentNum, so only the first fileNum slots are
			// filled and the rest stay null. For example, fileNum 2 with attachmentNum 5 fills
			// indices 0 and 1 and leaves 2 to 4 null. A fileNum above attachmentNum throws
			// ArrayIndexOutOfBoundsException, which is caught and yields -1.
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];
			for (int i = 0; i < attachmentNum; i++) {
				// A null entry in fileArray within the first fileNum slots throws
				// NullPointerException here, which is also caught and yields -1.
				File f = Variable.fileArray[i];
				pathArray[i] = f.getPath();
				fileNameArray[i] = f.getName();
			}
			// The duplicate document-number flag goes on the command itself, not on the item.
			documentCommand.setAllow(allowDocNumSame);
			documentCommand.setItem(item);
			documentCommand.setAttachmentNum(attachmentNum);
			documentCommand.setPathArray(pathArray);
			documentCommand.setFileNameArray(fileNameArray);
			// The main content file name and path are read from static Variable fields, so they
			// must be set before this call.
			documentCommand.setContentName(Variable.contentName);
			documentCommand.setContentPath(Variable.contentPath);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			// The integer status comes from the reply's apply-submit accessor.
			result = documentCommand.getApplySubmit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 待办事宜列表 参数 pageSize 大小,pageNum 页数
	public PageData getPendingList(int pageSize, int pageNum) {
		PageData result = null;
		try {

			DocumentCommand documentCommand = new DocumentCommand();
			// The page size and page number travel with the command; their meaning is left to the
			// server.
			documentCommand.setCommand(2194);
			documentCommand.setPageSize(pageSize);
			documentCommand.setPageNum(pageNum);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			result = documentCommand.getPendingList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 经手-----详细信息 参数 documentCurNodeId
	public Document getContent(long documentCurNodeId) {
		Document result = null;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(2195);
			// The node id is sent in the generic id field.
			documentCommand.setId(documentCurNodeId);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			// Returns the parsed Document, or null on any failure.
			result = documentCommand.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/********************************* 经手 *******************************************/
	// 返回值---拟发文件及退文
	public int sendPendingInfo(long curNode, long documentId,
			String auditingOpinion, String transactOpinion, long nextStepId,
			String transactorIds, boolean allowDocNumSame, String documentNum,
			String sendDepartmentName,
			String copySendDepartmentName,
			String documentName,
			String mainTopic,
			String checkPeople, boolean reUploadOffice) {
		// -1 marks failure.
		int result = -1;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(2196);
			// The item carries the current node and document so the server can locate the step
			// being handled.
			Document item = new Document();
			item.setCurNode(curNode);
			item.setDocumentId(documentId);
			item.setAuditingOpinion(auditingOpinion);
			item.setTransactOpinion(transactOpinion);
			item.setNextStepId(nextStepId);
			item.setTransactorIds(transactorIds);
			// 属性修改
			item.setDocumentNum(documentNum);
			item.setSendDepartmentName(sendDepartmentName);
			item.setCopySendDepartmentName(copySendDepartmentName); 
			item.setDocumentName(documentName); 
			item.setMainTopic(mainTopic);
			item.setCheckPeople(checkPeople);

			// The attachment handling matches sendApplyContent: the same array sizing, null tail
			// slots and out-of-range failure apply.
			int attachmentNum = Variable.fileNum;
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];

			for (int i = 0; i < attachmentNum; i++) {
				File f = Variable.fileArray[i];
				pathArray[i] = f.getPath();
				fileNameArray[i] = f.getName();
			}

			documentCommand.setAllow(allowDocNumSame);
			documentCommand.setItem(item);
			documentCommand.setAttachmentNum(attachmentNum);
			documentCommand.setPathArray(pathArray);
			documentCommand.setFileNameArray(fileNameArray);
			// The re-upload flag is always sent, whether or not an office file is present.
			documentCommand.setReUploadOffice(reUploadOffice);
			// Path and name are set only when a new office file is held in Variable; otherwise
			// both stay unset on the command.
			if (Variable.officeFile != null) {
				documentCommand.setNewOfficeFilePath(Variable.officeFile
						.getPath());
				documentCommand.setNewOfficeFileName(Variable.officeFile
						.getName());
			}
			
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			// The result is parsed with the pending-info accessor.
			result = documentCommand.getPendingInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 经手----发文件 返回值----经手结果
	public int docTransact(long curNode, long documentId,
			String auditingOpinion, String transactOpinion, int executeAction,
			String transactorIds, boolean isSendMessage,
			boolean allowDocNumSame, String mDocumentNum, 
			String mSendDepartmentName,
			String mCopySendDepartmentName,
			String mDocumentName,
			String mMainTopic,
			String mCheckPeople, boolean reUploadOffice) {
		// -1 marks failure.
		int result = -1;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(21911);
			Document item = new Document();
			item.setCurNode(curNode);
			item.setDocumentId(documentId);
			item.setAuditingOpinion(auditingOpinion);
			item.setTransactOpinion(transactOpinion);
			// Unlike sendPendingInfo, this item carries an execute action and a send-message flag
			// instead of a next step id.
			item.setExecuteAction(executeAction);
			item.setTransactorIds(transactorIds);
			item.setSendMessage(isSendMessage);
			// 属性修改
			item.setDocumentNum(mDocumentNum);
			item.setSendDepartmentName(mSendDepartmentName);
			item.setCopySendDepartmentName(mCopySendDepartmentName); 
			item.setDocumentName(mDocumentName); 
			item.setMainTopic(mMainTopic);
			item.setCheckPeople(mCheckPeople);
			// 保存文件内容
			int attachmentNum = Variable.fileNum;
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];

			for (int i = 0; i < attachmentNum; i++) {
				File f = Variable.fileArray[i];
				pathArray[i] = f.getPath();
				fileNameArray[i] = f.getName();
			}

			documentCommand.setAllow(allowDocNumSame);
			documentCommand.setItem(item);
			documentCommand.setAttachmentNum(attachmentNum);
			documentCommand.setPathArray(pathArray);
			documentCommand.setFileNameArray(fileNameArray);
			documentCommand.setReUploadOffice(reUploadOffice);
			// The new office file is attached only when Variable.officeFile is non-null.
			if (Variable.officeFile != null) {
				documentCommand.setNewOfficeFilePath(Variable.officeFile
						.getPath());
				documentCommand.setNewOfficeFileName(Variable.officeFile
						.getName());
			}
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			// The integer result comes from the send-submit accessor.
			result = documentCommand.getSendSubmit();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 已经经手 参数 id
	public PageData getProcressList(long id) {
		PageData result = null;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(2197);
			// The id goes in the generic id field; no paging is sent.
			documentCommand.setId(id);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			result = documentCommand.getProcessList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/********************************* 搜索 *******************************************/

	public PageData getSearchList(int pageSize, int pageNum) {
		PageData result = null;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			// Only paging is sent; no search terms are set on the command.
			documentCommand.setCommand(2198);
			documentCommand.setPageSize(pageSize);
			documentCommand.setPageNum(pageNum);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			result = documentCommand.getSearchList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 流程已经发送，却又被阻断---收回
	public int recall(long documentCurNodeId) {
		int result = -1;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(2199);
			// The node id is the only parameter for this request.
			documentCommand.setId(documentCurNodeId);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			result = documentCommand.getRecall();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// document--------退回文件
	public int documentReturn(long curNodeId, long sendId) {
		int result = -1;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(21915);
			// The current node goes in id and sendId in id2.
			documentCommand.setId(curNodeId);
			documentCommand.setId2(sendId);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			// The result is parsed with the same transaction-result accessor used by counter-sign
			// and sign-for.
			result = documentCommand.getTransResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取模块列表
	public PageData getModuleList() {
		PageData result = null;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			// No parameters; the command code alone selects this list.
			documentCommand.setCommand(21910);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			result = documentCommand.getModuleList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取身份信息与权限
	public SettingInfo getSettingInfo() {
		// Null marks failure.
		SettingInfo result = null;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			// No parameters beyond the command code.
			documentCommand.setCommand(21912);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			result = documentCommand.getSettingInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**************************
	 * 议稿---用户可以修改文件，但是要确认下一步环节与经手人
	 **************************/
	// 返回值---经手结果
	public int getCounterSignResult(long curNodeId, String auditingOpinion,
			String transactOpinion, boolean allowDocNumSame,
			String mDocumentNum, String mSendDepartmentName,
			String mCopySendDepartmentName, String mDocumentName,
			String mMainTopic, String mCheckPeople) {
		// -1 marks failure.
		int result = -1;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(21913);
			// Only the node, opinions and edited attributes are placed on the item; no next step,
			// transactors or office file are set.
			Document item = new Document();
			item.setCurNode(curNodeId);
			item.setAuditingOpinion(auditingOpinion);
			item.setTransactOpinion(transactOpinion);
			// 属性修改
			item.setDocumentNum(mDocumentNum);
			item.setSendDepartmentName(mSendDepartmentName);
			item.setCopySendDepartmentName(mCopySendDepartmentName); 
			item.setDocumentName(mDocumentName); 
			item.setMainTopic(mMainTopic);
			item.setCheckPeople(mCheckPeople);

			// Attachments are gathered from Variable exactly as in the other submit methods, with
			// the same array sizing rules.
			int attachmentNum = Variable.fileNum;
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];

			for (int i = 0; i < attachmentNum; i++) {
				File f = Variable.fileArray[i];
				pathArray[i] = f.getPath();
				fileNameArray[i] = f.getName();
			}

			documentCommand.setAllow(allowDocNumSame);
			documentCommand.setItem(item);
			documentCommand.setAttachmentNum(attachmentNum);
			documentCommand.setPathArray(pathArray);
			documentCommand.setFileNameArray(fileNameArray);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			result = documentCommand.getTransResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends a document id with two opinions plus the attachments held in Variable, and returns the
	 * transaction result or -1 on any exception.
	 */
	public int getSignForResult(long docId,String auditingOpinion,
			String transactOpinion) {
		
		int result = -1;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(21914);
			Document item = new Document();
			// This request identifies the document by document id rather than by current node.
			item.setDocumentId(docId);
			item.setAuditingOpinion(auditingOpinion);
			item.setTransactOpinion(transactOpinion);

			int attachmentNum = Variable.fileNum;
			String[] pathArray = new String[Global.attachmentNum];
			String[] fileNameArray = new String[Global.attachmentNum];

			for (int i = 0; i < attachmentNum; i++) {
				File f = Variable.fileArray[i];
				pathArray[i] = f.getPath();
				fileNameArray[i] = f.getName();
			}

			// No duplicate-number flag is set here, unlike the other item submits.
			documentCommand.setItem(item);
			documentCommand.setAttachmentNum(attachmentNum);
			documentCommand.setPathArray(pathArray);
			documentCommand.setFileNameArray(fileNameArray);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			result = documentCommand.getTransResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 是否允许转发
	 * @param docId 文件id
	 * @return true - 允许转发  false - 不允许转发
	 */
	public Boolean isAllowTranspond(Long docId) {
		// The default false means any failure reports forwarding as not allowed.
		Boolean result = false;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(21919);
			// The document id is sent in the generic id field.
			documentCommand.setId(docId);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			result  = documentCommand.getIsAllowTranspond();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	// 转阅
	public int documentTranspond(long docId, String transactorIds, String
			transactOpinion, boolean allowList) {
		
		int result = -1;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(21918);
			// Forwarding sends no attachments; only the item fields are set.
			Document item = new Document(); 
			item.setDocumentId(docId);
			item.setTransactorIds(transactorIds);
			item.setTransactOpinion(transactOpinion);
			// The allowList argument is stored as the item's allow-forward flag.
			item.setAllowTranspond(allowList);
			documentCommand.setItem(item);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			// -1 is returned on any failure.
			result  = documentCommand.getTranspondReult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	// 督办事宜列表----草稿箱
	public PageData getSupersiveList(int pageSize, int pageNum, int state) {
		// Null marks failure.
		PageData result = null;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(21920);
			documentCommand.setPageSize(pageSize);
			documentCommand.setPageNum(pageNum);
			// The state value is sent in the integer id field and is also passed to the parser
			// below, so the same state drives both the request and how the reply is read.
			documentCommand.setIdInt(state);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			// The same state is reused when parsing the reply.
			result = documentCommand.getSupersiveList(state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 催办
	public int urge(long documentId, int state) {
		// -1 marks failure.
		int result = -1;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(21921);
			// The document id goes in id and the state goes in the integer id field, as in finish.
			documentCommand.setId(documentId);
			documentCommand.setIdInt(state);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			// The integer result comes from the urge accessor.
			result = documentCommand.getUrgeReult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 督办结束
	public int finish(long documentId, int state) {
		// -1 marks failure.
		int result = -1;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(21922);
			documentCommand.setId(documentId);
			// The state is sent in the integer id field, as in urge.
			documentCommand.setIdInt(state);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			result = documentCommand.getFinishReult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	// 公文中 模块中 获取身份信息与权限（mark）
	public HashMap<String, Object>  getSettingInfoNew(int flag) {
		// The map is returned as the parser builds it; null marks failure.
		HashMap<String, Object>result = null;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(21923);
			// The flag is sent with the request and is passed again to the parser, so both must
			// use the same value.
			documentCommand.setFlag(flag);
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			result = documentCommand.getSettingInfoNewResult(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	// 公文中 本地文件---下一步---------获取流程下一环节详细信息（环节、经手人、模块（抄送部门、标题、章节占用等))
	// 参数 curNode当前环节id 和 typeId 模块id-条件选择后
	public boolean getOptionNodeDetailNew(long curNodeId, long typeId, int flag) {
		// The default false is also what callers get when the request throws.
		boolean result = false;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(21924);
			// The node goes in id, the type in id2 and the flag in the flag field.
			documentCommand.setId(curNodeId);
			documentCommand.setId2(typeId);
			documentCommand.setFlag(flag); 
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			// 是否下一步
			result  = documentCommand.getNodeDetailNewResult(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	// 公文中模块列表 
	public PageData getModuleListNew(int flag) {
		// Null marks failure.
		PageData result = null;
		try {
			DocumentCommand documentCommand = new DocumentCommand();
			documentCommand.setCommand(21925);
			// The flag selects the request variant and is reused when parsing the module list.
			documentCommand.setFlag(flag);
			
			BaseCommand base = transport.submit(documentCommand);
			checkValid(base);
			documentCommand = new DocumentCommand(base);
			// The same flag passed to the request is handed to the parser.
			result = documentCommand.getModuleListNew(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
