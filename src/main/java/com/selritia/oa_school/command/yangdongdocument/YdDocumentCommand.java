/*
 * Encodes requests and decodes responses for four document commands: a paged document list, one
 * document's details, its process nodes, and a pass-or-return decision on the current node.
 * Request parameters live in this object's own fields, and in item for the detail request;
 * toByteArray picks which of them to write by switching on the command code. Each response parser
 * accepts only its own command with type 2 and a non-null body, and otherwise returns null or -1.
 * Most replies begin with four bytes that are skipped, and the list and detail replies carry only
 * the fields whose flag bits the caller passes in, in ascending bit order.
 */
package com.selritia.oa_school.command.yangdongdocument;

import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.command.DataCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.document.Attachment;
import com.selritia.oa_school.datamodel.yangdongDocument.Node;
import com.selritia.oa_school.datamodel.yangdongDocument.YdDocument;
import com.selritia.oa_school.util.io.StreamReader;
import com.selritia.oa_school.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.List;

public class YdDocumentCommand extends DataCommand {
	/**
	 * CMD_DOCUMENT_LIST = 0x58df;CMD_DOCUMENT_INFO = 0x58e0;
	 * CMD_DOCUMENT_PROCESS_LIST = 0x58e1;
	 */
	public static final int CMD_DOCUMENT_LIST = 0x58df;
	public static final int CMD_DOCUMENT_INFO = 0x58e0;
	public static final int CMD_DOCUMENT_PROCESS_LIST = 0x58e1;
	/**
	 * Pass-or-return command; its request carries the current node id, two booleans and an opinion
	 * string, and its reply is read by getIsPass.
	 */
	public static final int CMD_DOCUMENT_PASS_RETURN = 0x58e2;

	/**
	 * pageSize, pageNum, title, listType, docState, docTypeId, readState and flag form the list
	 * request; docId is sent by the process-list request; currentNodeId, isPass, isSendMsg and
	 * dealOpinion are sent by the pass-or-return request.
	 */
	private int pageSize;
	private int pageNum;
	private int listType;
	private String title;
	private int docState;
	private int readState;
	private int docTypeId;
	private long docId;
	private String docNum;
	private String docCode;
	private String docType;
	private String shouWenTime;
	private String emergencyLevel;
	private String secretLevel;
	private String securityLimit;
	private String DistributionScopeAndCopyNum;
	private String department;
	private String fawenDanwei;
	private String read;
	private String opinion;
	private String laiwenDanwei;
	private String flowNum;
	private long currentNodeId;
	private boolean isPass = false;
	private boolean isSendMsg = false;
	private String dealOpinion;

	private boolean isShouWen;
	private String state;
	private String sender;
	private String sendTime;
	private String readTime;
	private String sendDocDep;

	private String contentPath;
	private List<Attachment> attachments;
	private List<Node> nodeList;

	// 文件对象，文件名，文件路径
	private int attachmentNum;
	private YdDocument item;
	/**
	 * Allocated with Global.attachmentNum slots per instance; the setters replace the reference
	 * rather than copying into these arrays.
	 */
	private String[] pathArray = new String[Global.attachmentNum];
	private String[] fileNameArray = new String[Global.attachmentNum];
	/**
	 * Data-item bits written into the list request; getDocumentList takes its bits as a parameter
	 * instead of reading this field.
	 */
	private int flag;

	/**
	 * Leaves every field declared here at its default, so the caller must set the command and its
	 * parameters before encoding.
	 */
	public YdDocumentCommand() {

	}

	public YdDocumentCommand(BaseCommand cmd) {
		super(cmd);
	}

	public int getDocState() {
		return docState;
	}

	public void setDocState(int docState) {
		this.docState = docState;
	}

	public boolean isPass() {
		return isPass;
	}

	public void setPass(boolean isPass) {
		this.isPass = isPass;
	}

	public boolean isSendMsg() {
		return isSendMsg;
	}

	public void setSendMsg(boolean isSendMsg) {
		this.isSendMsg = isSendMsg;
	}

	public String getDealOpinion() {
		return dealOpinion;
	}

	public void setDealOpinion(String dealOpinion) {
		this.dealOpinion = dealOpinion;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getDocTypeId() {
		return docTypeId;
	}

	public void setDocTypeId(int docTypeId) {
		this.docTypeId = docTypeId;
	}

	public long getDocId() {
		return docId;
	}

	public void setDocId(long docId) {
		this.docId = docId;
	}

	public boolean isShouWen() {
		return isShouWen;
	}

	public void setShouWen(boolean isShouWen) {
		this.isShouWen = isShouWen;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getFlowNum() {
		return flowNum;
	}

	public void setFlowNum(String flowNum) {
		this.flowNum = flowNum;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public String getSendDocDep() {
		return sendDocDep;
	}

	public void setSendDocDep(String sendDocDep) {
		this.sendDocDep = sendDocDep;
	}

	public String getDocNum() {
		return docNum;
	}

	public void setDocNum(String docNum) {
		this.docNum = docNum;
	}

	public String getDocCode() {
		return docCode;
	}

	public void setDocCode(String docCode) {
		this.docCode = docCode;
	}

	public String getShouWenTime() {
		return shouWenTime;
	}

	public void setShouWenTime(String shouWenTime) {
		this.shouWenTime = shouWenTime;
	}

	public String getEmergencyLevel() {
		return emergencyLevel;
	}

	public void setEmergencyLevel(String emergencyLevel) {
		this.emergencyLevel = emergencyLevel;
	}

	public String getSecretLevel() {
		return secretLevel;
	}

	public void setSecretLevel(String secretLevel) {
		this.secretLevel = secretLevel;
	}

	public String getSecurityLimit() {
		return securityLimit;
	}

	public void setSecurityLimit(String securityLimit) {
		this.securityLimit = securityLimit;
	}

	public String getDistributionScopeAndCopyNum() {
		return DistributionScopeAndCopyNum;
	}

	public void setDistributionScopeAndCopyNum(
			String distributionScopeAndCopyNum) {
		DistributionScopeAndCopyNum = distributionScopeAndCopyNum;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getFawenDanwei() {
		return fawenDanwei;
	}

	public void setFawenDanwei(String fawenDanwei) {
		this.fawenDanwei = fawenDanwei;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getLaiwenDanwei() {
		return laiwenDanwei;
	}

	public void setLaiwenDanwei(String laiwenDanwei) {
		this.laiwenDanwei = laiwenDanwei;
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	/**
	 * 当前节点ID
	 * 
	 * @return currentNodeId
	 */
	public long getCurrentNodeId() {
		return currentNodeId;
	}

	public void setCurrentNodeId(long currentNodeId) {
		this.currentNodeId = currentNodeId;
	}

	public List<Node> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<Node> nodeList) {
		this.nodeList = nodeList;
	}

	public YdDocument getItem() {
		return item;
	}

	public void setItem(YdDocument item) {
		this.item = item;
	}

	public int getAttachmentNum() {
		return attachmentNum;
	}

	public void setAttachmentNum(int attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	public String[] getPathArray() {
		return pathArray;
	}

	public void setPathArray(String[] pathArray) {
		this.pathArray = pathArray;
	}

	public String[] getFileNameArray() {
		return fileNameArray;
	}

	public void setFileNameArray(String[] fileNameArray) {
		this.fileNameArray = fileNameArray;
	}

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Builds a page of YdDocument items from a list reply; the result stays null unless the
	 * command, a type of 2 and a body all match.
	 */
	public PageData getDocumentList(int flag) {
		PageData result = null;
		/**
		 * 获取公文列表，数据项标识符参数：公文ID0x001 收文0x002 标题0x004
		 * 公文类型0x008 当前状态0x010发送者0x020 发送时间0x040 流程编号0x080 接收时间0x100 发文部门0x200
		 */
		if (CMD_DOCUMENT_LIST == getCommand() && 2 == getCommandType()
				&& null != getBody()) {

			result = new PageData();

			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);

			// The first int is the total record count; the second is the number of items in this
			// reply and bounds the loop.
			int recordCount = reader.readInt();
			int pageCount = reader.readInt();
			result.setRecordCount(recordCount);

			for (int i = 0; i < pageCount; i++) {
				YdDocument item = new YdDocument();

				// Each set bit consumes one field in ascending bit order; for example flag 0x205
				// reads a long id, then the title, then the sending department, leaving every
				// other field unset.
				if ((flag & 0x01) != 0) {
					item.setDocId(reader.readLong());
				}
				if ((flag & 0x02) != 0) {
					item.setShouWen((reader.readBoolean()));
				}
				if ((flag & 0x04) != 0) {
					item.setTitle(reader.readString());
				}
				if ((flag & 0x08) != 0) {
					item.setDocType(reader.readString());
				}
				if ((flag & 0x10) != 0) {
					item.setState(reader.readString());
				}
				if ((flag & 0x20) != 0) {
					item.setSender(reader.readString());
				}
				if ((flag & 0x40) != 0) {
					item.setSendTime(reader.readString());
				}
				if ((flag & 0x80) != 0) {
					item.setFlowNum(reader.readString());
				}
				if ((flag & 0x100) != 0) {
					item.setReadTime(reader.readString());
				}
				if ((flag & 0x200) != 0) {
					item.setSendDocDep(reader.readString());
				}

				result.getList().add(item);
			}
		}

		return result;
	}

	/**
	 * Reads all ten list fields unconditionally, matching getDocumentList with flag 0x3FF; any
	 * exception during reading returns null instead of a partial item.
	 */
	private YdDocument getDocumentItem(StreamReader reader) {
		YdDocument item = null;

		try {
			item = new YdDocument();
			item.setDocId((reader.readLong()));
			item.setShouWen((reader.readBoolean()));
			item.setTitle(reader.readString());
			item.setDocType(reader.readString());
			item.setState(reader.readString());
			item.setSender(reader.readString());
			item.setSendTime(reader.readString());
			item.setFlowNum(reader.readString());
			item.setReadTime(reader.readString());
			item.setSendDocDep(reader.readString());
		} catch (Exception e) {
			item = null;
		}

		return item;
	}

	/**
	 * The switch writes nothing extra for a command it does not list, so the body is then only the
	 * stock code bytes. Exceptions are caught here and null is returned, even though the signature
	 * declares Exception.
	 */
	@Override
	public byte[] toByteArray() throws Exception {
		byte[] result = null;

		try {
			StreamWriter writer = new StreamWriter();
			// Stock code bytes lead every request body regardless of command.
			writer.write(getStockCodeByte());

			switch (getCommand()) {
			case CMD_DOCUMENT_LIST: {
				writer.writeInt(getPageSize());
				writer.writeInt(getPageNum());
				writer.writeString(getTitle());
				writer.writeInt(getListType());
				writer.writeInt(getDocState());
				writer.writeInt(getDocTypeId());
				writer.writeInt(getReadState());
				writer.writeInt(getFlag());
				break;
			}
			case CMD_DOCUMENT_INFO: {
				// The detail request takes its id and flag from item, so setItem must be called
				// first; with item null the exception is swallowed and null is returned.
				writer.writeLong(item.getDocId());
				writer.writeInt(item.getFlag());
				break;
			}
			case CMD_DOCUMENT_PROCESS_LIST: {
				writer.writeLong(getDocId());
				break;
			}
			case CMD_DOCUMENT_PASS_RETURN: {
				// Pass-or-return layout: current node id, pass decision, send-message choice, then
				// the opinion string, in that order.
				writer.writeLong(getCurrentNodeId());
				writer.writeBoolean(isPass());
				writer.writeBoolean(isSendMsg());
				writer.writeString(getDealOpinion());
				break;
			}
			}
			setBody(writer.toByteArray());
			result = super.toByteArray();
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 获取公文内容，附加信息
	 * 
	 * @param flag
	 *         数据项标识符参数：公文标题0x001 收文0x002 公文编号0x004 公文发文字号0x008
	 *         公文收文时间0x010公文类型0x020 译电机唯一编号0x040 紧急程度0x080
	 *         密级程度0x100保密期限0x200 分发范围及份数0x400 呈报部门0x800 发文单位0x1000
	 *         公文阅读权限0x2000 公文处理意见0x4000 来文单位0x8000 正文路径0x10000
	 *         附件0x20000
	 * @return 公文详细信息
	 */
	public YdDocument getContent(int flag) {
		// Returns null unless the reply is a detail response of type 2 with a body; otherwise four
		// bytes are skipped and the fields follow directly.
		YdDocument result = null;
		if ((CMD_DOCUMENT_INFO == getCommand() && 2 == getCommandType() && null != getBody())) {
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			result = new YdDocument();
			// Fields are read in ascending bit order; for example flag 0x10001 reads the title and
			// then the content path string, and no attachment count is read because 0x20000 is
			// clear.
			if ((flag & 0x01) != 0) {
				result.setTitle(reader.readString());
			}
			if ((flag & 0x02) != 0) {
				result.setShouWen(reader.readBoolean());
			}
			if ((flag & 0x04) != 0) {
				result.setDocNum(reader.readString());
			}
			if ((flag & 0x08) != 0) {
				result.setDocCode(reader.readString());
			}
			if ((flag & 0x10) != 0) {
				result.setShouWenTime(reader.readString());
			}
			if ((flag & 0x20) != 0) {
				result.setDocType(reader.readString());
			}
			if ((flag & 0x40) != 0) {
				result.setFlowNum(reader.readString());
			}
			if ((flag & 0x80) != 0) {
				result.setEmergencyLevel(reader.readString());
			}
			if ((flag & 0x100) != 0) {
				result.setSecretLevel(reader.readString());
			}
			if ((flag & 0x200) != 0) {
				result.setSecurityLimit(reader.readString());
			}
			if ((flag & 0x400) != 0) {
				result.setDistributionScopeAndCopyNum(reader.readString());
			}
			if ((flag & 0x800) != 0) {
				result.setDepartment(reader.readString());
			}
			if ((flag & 0x1000) != 0) {
				result.setFawenDanwei(reader.readString());
			}
			if ((flag & 0x2000) != 0) {
				result.setRead(reader.readString());
			}
			if ((flag & 0x4000) != 0) {
				result.setOpinion(reader.readString());
			}
			if ((flag & 0x8000) != 0) {
				result.setLaiwenDanwei(reader.readString());
			}
			if ((flag & 0x10000) != 0) {
				result.setContentPath(reader.readString());
			}
			if ((flag & 0x20000) != 0) {
				// A count of zero still yields an empty attachment list; otherwise each attachment
				// is a name string followed by a path string.
				int count = reader.readInt();
				List<Attachment> attachmentlist = new ArrayList<Attachment>();
				for (int i = 0; i < count; i++) {
					Attachment attachment = new Attachment();
					attachment.setAttachmentName(reader.readString());
					attachment.setAttachmentPath(reader.readString());
					attachmentlist.add(attachment);
				}
				result.setAttachments(attachmentlist);
			}
		}
		return result;
	}

	public PageData getNode(long docId) {
		// Parses a process-list reply into a PageData of Node entries; null is returned for any
		// other command, a type other than 2, or a missing body.
		PageData result = null;
		if ((CMD_DOCUMENT_PROCESS_LIST == getCommand() && 2 == getCommandType() && null != getBody())) {
			result = new PageData();
			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			YdDocument item = new YdDocument();
			// the current node id precedes the node list and is skipped here
			long currentNodeId = reader.readLong();
			// Here a single count is both the stored record count and the loop bound, unlike the
			// list reply's separate total and page counts.
			int recordCount = reader.readInt();
			result.setRecordCount(recordCount);

			for (int i = 0; i < recordCount; i++) {
				// Each entry is a long id, a name string, an int step, a note string and a
				// principal string; getNodeList_New reads the same layout.
				Node node = new Node();
				node.setNodeId(reader.readLong());
				node.setNodeName(reader.readString());
				node.setStep(reader.readInt());
				node.setNote(reader.readString());
				node.setPrincipal(reader.readString());
				result.getList().add(node);
			}
		}
		return result;
	}

	/**
	 * Reads the same reply layout as getNode but keeps the current node id on the returned
	 * document and puts the nodes in its node list instead of a PageData.
	 */
	public YdDocument getNodeList_New() {
		YdDocument result = null;
		if ((CMD_DOCUMENT_PROCESS_LIST == getCommand() && 2 == getCommandType() && null != getBody())) {

			StreamReader reader = new StreamReader(getBody());
			reader.skip(4);
			result = new YdDocument();
			long currentNodeId = reader.readLong();
			result.setCurrentNodeId(currentNodeId);
			int recordCount = reader.readInt();
			List<Node> nodeList = new ArrayList<Node>();
			for (int i = 0; i < recordCount; i++) {
				Node node = new Node();
				node.setNodeId(reader.readLong());
				node.setNodeName(reader.readString());
				node.setStep(reader.readInt());
				node.setNote(reader.readString());
				node.setPrincipal(reader.readString());
				nodeList.add(node);
			}
			result.setNodeList(nodeList);
		}
		return result;
	}

	/**
	 * Returns -1 when the reply is not a pass-or-return response of type 2 with a body.
	 */
	public int getIsPass() {
		int result = -1;
		if (CMD_DOCUMENT_PASS_RETURN == getCommand()
				&& 2 == getCommandType() && null != getBody()) {
			StreamReader reader = new StreamReader(getBody());
			// No bytes are skipped here, so the result is the first int of the body, the position
			// the other parsers pass over.
			result = reader.readInt();
		}
		return result;
	}
}
