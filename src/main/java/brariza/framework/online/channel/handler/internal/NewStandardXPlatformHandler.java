/*
 * Turns an XPlatform HTTP request into the framework's request context. getRequestContext checks
 * the servlet types and lets the XPlatform library parse the body. It then builds an online
 * context and converts the variables and datasets into an IDataSet. The online context comes from
 * overridable factory methods for user, transaction, channel, terminal and runtime context, plus
 * attributes that record the content type and zlib protocol. Context creation has to run before
 * request data conversion, because createRequestData removes the transaction id and request id
 * variables that createTransaction reads. The names used for the linear dataset, the record status
 * column and the id variables can be changed through setters.
 */
package brariza.framework.online.channel.handler.internal;

import com.tobesoft.xplatform.data.ColumnHeader;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.Variable;
import com.tobesoft.xplatform.data.VariableList;
import com.tobesoft.xplatform.tx.HttpPlatformRequest;
import com.tobesoft.xplatform.tx.PlatformException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.framework.core.data.Channel;
import brariza.framework.core.data.DataSet;
import brariza.framework.core.data.IChannel;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IIdentityGenerator;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.data.IRecord;
import brariza.framework.core.data.IRecordSet;
import brariza.framework.core.data.IRuntimeContext;
import brariza.framework.core.data.ITerminal;
import brariza.framework.core.data.ITransaction;
import brariza.framework.core.data.OnlineContext;
import brariza.framework.core.data.RecordHeader;
import brariza.framework.core.data.RecordSet;
import brariza.framework.core.data.RuntimeContext;
import brariza.framework.core.data.Terminal;
import brariza.framework.core.data.Transaction;
import brariza.framework.core.data.user.IUserInfo;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.core.log.LogManager;
import brariza.framework.core.util.BrariZaServiceUtil;
import brariza.framework.online.biz.auth.IWebUserManager;
import brariza.framework.online.channel.core.IRequestContext;
import brariza.framework.online.channel.core.internal.DefaultRequestContext;
import brariza.framework.online.channel.util.WebUtils;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * XPlatform Invocation Handler를 구현한 클래스
 */
public class NewStandardXPlatformHandler extends AbsRequestHandler {
	/**
	 * Framework log used for the protocol type errors; transformLogger below prints the converted
	 * attributes and data only when its debug level is on.
	 */
	protected Log logger = LogManager.getFwkLog();
	protected Log transformLogger = LogManager.getTransformLogger();

	/**
	 * Name of the dataset whose first row becomes plain fields instead of a record set; it is
	 * compared case-sensitively with each dataset name.
	 */
	protected String linearDatasetName = "ncFieldMap";
	/**
	 * Column added to every converted record set to carry each row's state, either "deleted" or
	 * the row type name reported by XPlatform.
	 */
	protected String recordStatusName = "ncRecStatus";

	/**
	 * Names of the XPlatform variables holding the transaction id and request id; both are read
	 * into the transaction and then kept out of the request fields.
	 */
	protected String trIdVarName = "ncTrId";
	protected String reqIdVarName = "ncReqId";

	/**
	 * Optional; when it is null, generateRequestId falls back to a random UUID.
	 */
	protected IIdentityGenerator identityGenerator;

	/**
	 * Linear 도메인으로 처리될 Dataset의 이름을 반환한다.
	 * 
	 * @return
	 */
	protected String getLinearDatasetName() {
		return linearDatasetName;
	}

	/**
	 * Linear 도메인으로 처리될 Dataset의 이름을 설정한다.
	 * 
	 * @param name
	 *            Dataset name
	 */
	public void setLinearDatasetName(String name) {
		linearDatasetName = name;
	}

	/**
	 * RecordSet내의 Record의 상태(각각의 특성: INSERT/DELETE/UPDATE/NORMAL 등)가 저장될 Column의 이름을
	 * 설정한다.
	 * 
	 * @param recordStatusName
	 *            레코드 특성을 가지는 Column의 이름
	 */
	public void setRecordStatusName(String recordStatusName) {
		this.recordStatusName = recordStatusName;
	}

	/**
	 * RecordSet내의 Record의 상태(각각의 특성: INSERT/DELETE/UPDATE/NORMAL 등)가 저장될 Column의 이름을
	 * 반환한다.
	 * 
	 * @return 레코드 상태 Column의 이름
	 */
	public String getRecordStatusName() {
		return recordStatusName;
	}

	/**
	 * Transaction id를 저장한 XPlatform 변수(Variable)의 이름을 반환한다.
	 * 
	 * @return
	 */
	protected String getTrIdVarName() {
		return trIdVarName;
	}

	/**
	 * Transaction id를 저장한 XPlatform 변수(Variable)의 이름을 설정한다.
	 * 
	 * @param name
	 *            Transaction Id 변수(Variable) 명
	 */
	public void setTrIdVarName(String name) {
		this.trIdVarName = name;
	}

	/**
	 * Transaction request id를 저장한 XPlatform 변수(Variable)의 이름을 반환한다.
	 * 
	 * @return
	 */
	protected String getReqIdVarName() {
		return reqIdVarName;
	}

	/**
	 * Transaction request id를 저장한 XPlatform 변수(Variable)의 이름을 설정한다.
	 * 
	 * @param name
	 *            Transaction Request id 변수(Variable) 명
	 */
	public void setReqIdVarName(String name) {
		this.reqIdVarName = name;
	}

	/**
	 * Request에서 Request id가 누락되었을 경우 IdentityGenerator를 통해 생성한다.
	 * 
	 * @param identityGenerator
	 *            ReqId를 생성한다.
	 */
	public void setIdentityGenerator(IIdentityGenerator identityGenerator) {
		this.identityGenerator = identityGenerator;
	}

	/**
	 * Returns a new request id for requests that carry none, from the configured generator when
	 * one is set, otherwise a random UUID string.
	 */
	protected String generateRequestId() {
		if (identityGenerator == null) {
			return UUID.randomUUID().toString();
		}

		return identityGenerator.generateRequestId();
	}

	/**
	 * Rejects protocols that are not a servlet request and response with a RuntimeException, then
	 * parses, converts and wraps the request; the command id comes from the servlet request
	 * itself, not from the XPlatform data.
	 */
	public IRequestContext getRequestContext(Object readProtocol, Object writeProtocol) {
		if (!(readProtocol instanceof HttpServletRequest)) {
			logger.error("Read protocol interface type is't HttpServletRequest.");
			throw new RuntimeException("Read protocol interface type is't HttpServletRequest");
		}

		if (!(writeProtocol instanceof HttpServletResponse)) {
			logger.error("Write protocol interface type is't HttpServletResponse");
			throw new RuntimeException("Write Protocol interface isn't HttpServletResponse.");
		}

		// Servlet Request/Response interface
		HttpServletRequest httpReq = (HttpServletRequest) readProtocol;
		HttpServletResponse httpResp = (HttpServletResponse) writeProtocol;

		// XPlatform Interface
		HttpPlatformRequest xpReq = null;
		try {
			// receiveData parses the body; a PlatformException is rethrown unchecked, so callers
			// only ever see RuntimeException.
			xpReq = new HttpPlatformRequest(httpReq);
			xpReq.receiveData();
		} catch (PlatformException ex) {
			throw new RuntimeException(ex);
		}

		// xpData is shared by both conversion steps below and createRequestData changes its
		// variable list, so the online context has to be created first.
		PlatformData xpData = xpReq.getData();

		// OnlineContext 생성
		IOnlineContext onlineCtx = createOnlineContext(xpData, xpReq, httpReq);
		if (transformLogger.isDebugEnabled()) {
			transformLogger.debug("\n==================== Request Attributes ====================\n" + onlineCtx.getAttributesAll());
		}

		// RequestData 생성
		IDataSet requestData = createRequestData(xpData, xpReq, httpReq, onlineCtx);

		if (transformLogger.isDebugEnabled()) {
			transformLogger.debug("\n==================== Request DataSet===================\n" + requestData);
		}

		// CommandId 조회
		String commandId = WebUtils.getCommandId(httpReq);

		return new DefaultRequestContext(commandId, requestData, onlineCtx, httpReq, httpResp);
	}

	/**
	 * Builds each context part through its own overridable factory method, merges the
	 * createAttributes output into the attribute map, and only then calls the setAttributes hook,
	 * so an override can add or replace entries.
	 */
	protected IOnlineContext createOnlineContext(PlatformData xpData, HttpPlatformRequest xpReq, HttpServletRequest request) {
		IUserInfo userInfo = createUserInfo(xpData, xpReq, request);
		ITransaction transaction = createTransaction(xpData, xpReq, request);
		IChannel channel = createChannel(xpData, xpReq, request);
		ITerminal terminal = createTerminal(xpData, xpReq, request);
		// The runtime context needs the transaction because its component and method ids are
		// derived from the transaction id.
		IRuntimeContext runtimeCtx = createRuntimeContext(xpData, xpReq, request, transaction);

		OnlineContext onlineCtx = new OnlineContext(transaction, userInfo, runtimeCtx, channel, terminal);
		onlineCtx.getAttributesAll().putAll(createAttributes(xpData, xpReq, request));
		setAttributes(xpData, request, onlineCtx);

		return onlineCtx;
	}

	protected IUserInfo createUserInfo(PlatformData xpData, HttpPlatformRequest xpReq, HttpServletRequest request) {
		// The user manager is looked up from the component registry on every call; the user info
		// comes from the servlet request, not from the XPlatform payload.
		IWebUserManager userManager = (IWebUserManager) ComponentRegistry.lookup("nc.biz.IUserManager");
		return userManager.getUserInfo(request);
	}

	protected ITransaction createTransaction(PlatformData xpData, HttpPlatformRequest xpReq, HttpServletRequest request) {
		// Transaction
		VariableList xpVars = xpData.getVariableList();
		// trId is null when the variable is absent, and unlike reqId it gets no fallback.
		String trId = xpVars.getString(getTrIdVarName());

		String reqId = xpVars.getString(getReqIdVarName());
		// A null or an empty reqId both trigger generation, e.g. a client sending ncReqId="" still
		// gets a generated id.
		if (StringUtils.isEmpty(reqId)) {
			reqId = generateRequestId();
		}

		return new Transaction(reqId, trId, false, new Date());
	}

	protected IChannel createChannel(PlatformData xpData, HttpPlatformRequest xpReq, HttpServletRequest request) {
		// The channel id is the server host and port, e.g. "app01:8080"; the client's remote
		// address is passed as the second argument.
		String cid = request.getServerName() + ":" + request.getServerPort();
		return new Channel(cid, request.getRemoteAddr(), 4, 0);
	}

	protected ITerminal createTerminal(PlatformData xpData, HttpPlatformRequest xpReq, HttpServletRequest request) {
		String terminalId = request.getRemoteAddr() + ":0";
		String branchCode = "UNDEFINED.";
		String agentDetail = request.getHeader("User-Agent");
		return new Terminal(terminalId, branchCode, 20, agentDetail);
	}

	protected IRuntimeContext createRuntimeContext(PlatformData xpData, HttpPlatformRequest xpReq, HttpServletRequest request, ITransaction transaction) {
		// Component and method ids are both derived from getTxId of the given transaction.
		String compId = BrariZaServiceUtil.getComponentId(transaction.getTxId());
		String methodId = BrariZaServiceUtil.getMethodId(transaction.getTxId());
		return new RuntimeContext(compId, methodId);
	}

	/**
	 * Empty hook called last in createOnlineContext; subclasses can override it to add attributes
	 * from the XPlatform data or the servlet request.
	 */
	protected void setAttributes(PlatformData xpData, HttpServletRequest request, OnlineContext onlineCtx) {
	}

	/**
	 * Converts variables to fields, the linear dataset to a field map, and every other dataset to
	 * a named record set, in dataset list order.
	 */
	protected IDataSet createRequestData(PlatformData xpData, HttpPlatformRequest xpReq, HttpServletRequest request, IOnlineContext onlineCtx) {
		IDataSet req = new DataSet();

		VariableList xpVars = xpData.getVariableList();

		// trId, requestId는 요청데이터로 취급하지 않음
		xpVars.remove(getTrIdVarName());
		xpVars.remove(getReqIdVarName());

		// Every remaining variable becomes a string field keyed by its name.
		for (int i = 0, n = xpVars.size(); i < n; i++) {
			Variable xpVar = xpVars.get(i);
			req.putField(xpVar.getName(), xpVar.getString());
		}

		DataSetList xpDatasets = xpData.getDataSetList();

		com.tobesoft.xplatform.data.DataSet xpDataset = null;
		String xpDatasetName = null;
		ColumnHeader xpColHeader = null;
		IRecordSet recordSet = null;
		IRecord record = null;

		for (int i = 0, n = xpDatasets.size(); i < n; i++) {
			xpDataset = xpDatasets.get(i);
			xpDatasetName = xpDataset.getName();

			// Linear 도메인 데이터셋 여부 검사
			if (StringUtils.equals(getLinearDatasetName(), xpDatasetName)) {
				// Only row 0 is read, so any further rows of the linear dataset are dropped; the
				// case-insensitive map lets later lookups ignore key case.
				Map fields = new CaseInsensitiveMap();

				for (int j = 0, m = xpDataset.getColumnCount(); j < m; j++) {
					xpColHeader = xpDataset.getColumn(j);
					// Null column headers are skipped here and in the loops below, so such columns
					// produce neither a field nor a header.
					if (xpColHeader == null)
						continue;

					// XPlatform BLOB 도메인의 경우에는 값만 그대로 저장함.
					if (xpColHeader.getDataType() != 12) {
						fields.put(xpColHeader.getName(), xpDataset.getString(0, j));
					} else {
						fields.put(xpColHeader.getName(), xpDataset.getBlob(0, j));
					}
				}

				req.putFieldMap(fields);
			} else {
				// Header order is the dataset columns in their order, then the status column last.
				recordSet = new RecordSet(xpDatasetName);

				for (int j = 0, m = xpDataset.getColumnCount(); j < m; j++) {
					xpColHeader = xpDataset.getColumn(j);
					if (xpColHeader == null)
						continue;

					recordSet.addHeader(new RecordHeader(xpColHeader.getName(), getSqlDataTypeOfXPlatformColumnHeader(xpColHeader)));
				}

				recordSet.addHeader(new RecordHeader(getRecordStatusName(), java.sql.Types.VARCHAR));

				// Removed rows are written first, so deleted records come before current rows;
				// e.g. 1 removed and 2 current rows give records in the order: the deleted one,
				// row 0, row 1.
				for (int deleteIndex = 0; deleteIndex < xpDataset.getRemovedRowCount(); deleteIndex++) {
					record = recordSet.newRecord();

					for (int colIndex = 0; colIndex < xpDataset.getColumnCount(); colIndex++) {
						xpColHeader = xpDataset.getColumn(colIndex);
						if (xpColHeader == null)
							continue;

						// XPlatform BLOB 도메인의 경우에는 값만 그대로 저장함.
						if (xpColHeader.getDataType() != 12) {
							record.set(xpColHeader.getName(), xpDataset.getRemovedStringData(deleteIndex, colIndex));
						} else {
							record.set(xpColHeader.getName(), xpDataset.getRemovedBlobData(deleteIndex, colIndex));
						}
					}

					record.set(getRecordStatusName(), "deleted");
				}

				for (int j = 0, m = xpDataset.getRowCount(); j < m; j++) {
					record = recordSet.newRecord();

					for (int k = 0, l = xpDataset.getColumnCount(); k < l; k++) {
						xpColHeader = xpDataset.getColumn(k);
						if (xpColHeader == null)
							continue;

						// XPlatform BLOB 도메인의 경우에는 값만 그대로 저장함.
						if (xpColHeader.getDataType() != 12) {
							record.set(xpColHeader.getName(), xpDataset.getString(j, k));
						} else {
							record.set(xpColHeader.getName(), xpDataset.getBlob(j, k));
						}
					}

					// Current rows take their status from XPlatform's row type name for that row.
					record.set(getRecordStatusName(), xpDataset.getRowTypeName(j));
				}

				req.putRecordSet(recordSet);
			}
		}

		return req;
	}

	/**
	 * CONTENT_TYPE is set only for the two named content types and is otherwise left out;
	 * PROTOCOL_TYPE is set when any listed protocol type is PlatformZlib.
	 */
	protected Map createAttributes(PlatformData xpData, HttpPlatformRequest xpReq, HttpServletRequest request) {
		Map attributes = new HashMap();
		if ("PlatformBinary".equals(xpReq.getContentType()))
			attributes.put("CONTENT_TYPE", "PlatformBinary");
		else if ("PlatformXml".equals(xpReq.getContentType()))
			attributes.put("CONTENT_TYPE", "PlatformXml");

		for (int i = 0; i < xpReq.getProtocolTypeCount(); i++)
			if ("PlatformZlib".equals(xpReq.getProtocolType(i)))
				attributes.put("PROTOCOL_TYPE", "PlatformZlib");

		return attributes;
	}

	/*
	 * XPlatform 컬럼 데이터 타입을 java.sql.Types 값으로 변환한다.
	 */
	protected int getSqlDataTypeOfXPlatformColumnHeader(ColumnHeader header) {
		// Unlisted codes fall to VARCHAR through the default branch, so the initial 0 is always
		// overwritten; codes 3 and 5 share INTEGER, and 6 through 8 share DECIMAL.
		int result = 0;
		switch (header.getDataType()) {
		case 2:
			result = java.sql.Types.VARCHAR;
			break;

		case 3:
			result = java.sql.Types.INTEGER;
			break;

		case 4:
			result = java.sql.Types.BOOLEAN;
			break;

		case 5:
			result = java.sql.Types.INTEGER;
			break;

		case 6:
			result = java.sql.Types.DECIMAL;
			break;

		case 7:
			result = java.sql.Types.DECIMAL;
			break;

		case 8:
			result = java.sql.Types.DECIMAL;
			break;

		case 9:
			result = java.sql.Types.DATE;
			break;

		case 10:
			result = java.sql.Types.TIME;
			break;

		case 11:
			result = java.sql.Types.TIMESTAMP;
			break;

		case 12:
			// BINARY matches the raw-value handling used for type 12 elsewhere.
			result = java.sql.Types.BINARY;
			break;

		default:
			result = java.sql.Types.VARCHAR;
			break;
		}
		return result;
	}
}
