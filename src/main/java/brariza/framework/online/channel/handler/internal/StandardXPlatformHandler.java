/*
 * Converts an XPlatform HTTP request into the framework's request context in a single method. It
 * checks the servlet types, parses the body, copies all variables into an IDataSet, and turns
 * datasets into a field map or record sets. It then builds the user, transaction, channel,
 * terminal and runtime context inline and wraps them together with the data and the command id.
 * The request id is always the client IP plus a random UUID, and the transaction id variable is
 * both read for the transaction and left in the request fields. Only the dataset, status column
 * and transaction id variable names can be configured.
 */
package brariza.framework.online.channel.handler.internal;

import com.tobesoft.xplatform.data.ColumnHeader;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.VariableList;
import com.tobesoft.xplatform.tx.HttpPlatformRequest;
import com.tobesoft.xplatform.tx.PlatformException;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.framework.core.data.Channel;
import brariza.framework.core.data.DataSet;
import brariza.framework.core.data.IChannel;
import brariza.framework.core.data.IDataSet;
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
public class StandardXPlatformHandler extends AbsRequestHandler {
	/**
	 * Dataset whose first row is flattened into fields rather than a record set; it is matched
	 * case-sensitively.
	 */
	private String linearDatasetName = "ncFieldMap";
	/**
	 * Status column added last to each record set, holding "deleted" or XPlatform's row type name.
	 */
	private String recordStatusName = "ncRecStatus";
	
	/**
	 * Variable supplying the transaction id; it is not removed, so it also appears as an ordinary
	 * request field.
	 */
	private String trIdVarName = "ncTrId";
	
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
	 * @param name Dataset name
	 */
	public void setLinearDatasetName(String name) {
		linearDatasetName = name;
	}
	
	/**
	 * RecordSet내의 Record의 상태(각각의 특성: INSERT/DELETE/UPDATE/NORMAL 등)가 저장될
	 * Column의 이름을 설정한다.
	 * 
	 * @param recordStatusName 레코드 특성을 가지는 Column의 이름
	 */
	public void setRecordStatusName(String recordStatusName) {
		this.recordStatusName = recordStatusName;
	}

	/**
	 * RecordSet내의 Record의 상태(각각의 특성: INSERT/DELETE/UPDATE/NORMAL 등)가 저장될
	 * Column의 이름을 반환한다.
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
	 * @param name Transaction Id 변수(Variable) 명
	 */
	public void setTrIdVarName(String name) {
		trIdVarName = name;
	}

	/**
	 * Fails with a RuntimeException when the protocols are not a servlet request and response;
	 * parsing errors from receiveData are rethrown unchecked.
	 */
	public IRequestContext getRequestContext(Object readProtocol, Object writeProtocol) {
		Log logger = LogManager.getFwkLog();
		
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
		HttpPlatformRequest xpReq = new HttpPlatformRequest(httpReq);
		
		try {
			xpReq.receiveData();
		} catch (PlatformException ex) {
			throw new RuntimeException(ex);
		}
		
		PlatformData xpData = xpReq.getData();
		VariableList xpVars = xpData.getVariableList();
		
		// RequestData 생성
		IDataSet req = new DataSet();
		
		// Every variable, including the transaction id variable, becomes a string field.
		for (int i = 0, n = xpVars.size(); i < n; i++) {
			req.putField(xpVars.get(i).getName(), xpVars.get(i).getString());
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
				// Only row 0 of the linear dataset is read, and its keys are looked up
				// case-insensitively.
				Map fields = new CaseInsensitiveMap();

				for (int j = 0, m = xpDataset.getColumnCount(); j < m; j++) {					
					xpColHeader = xpDataset.getColumn(j);
					// Null headers are skipped in every column loop, so such a column gets no
					// field, no header and no record value.
					if (xpColHeader == null) continue;
					// XPlatform BLOB 도메인의 경우에는 값만 그대로 저장함.
					if (xpColHeader.getDataType() != 12) {
						fields.put(xpColHeader.getName(), xpDataset.getString(0, j));
					} else {
						fields.put(xpColHeader.getName(), xpDataset.getBlob(0, j));
					}
				}
				
				req.putFieldMap(fields);
			} else {
				// Header order is the dataset columns, then the status column.
				recordSet = new RecordSet(xpDatasetName);

				for (int j = 0, m = xpDataset.getColumnCount(); j < m; j++) {					
					xpColHeader = xpDataset.getColumn(j);
					if (xpColHeader == null) continue;
					recordSet.addHeader(new RecordHeader(xpColHeader.getName(), 
							getSqlDataTypeOfXPlatformColumnHeader(xpColHeader)));
				}
				
				recordSet.addHeader(new RecordHeader(getRecordStatusName(), java.sql.Types.VARCHAR));

				// Removed rows are added before current rows, so deleted records lead the record
				// set; e.g. 2 removed and 3 current rows yield 5 records, the first two marked
				// "deleted".
				for (int deleteIndex = 0; deleteIndex < xpDataset.getRemovedRowCount(); deleteIndex++) {
					record = recordSet.newRecord();
					
					for (int colIndex = 0; colIndex < xpDataset.getColumnCount(); colIndex++) {					
						xpColHeader = xpDataset.getColumn(colIndex);
						if (xpColHeader == null) continue;
						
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
						if (xpColHeader == null) continue;
						
						// XPlatform BLOB 도메인의 경우에는 값만 그대로 저장함.
						if (xpColHeader.getDataType() != 12) {
							record.set(xpColHeader.getName(), xpDataset.getString(j, k));
						} else {
							record.set(xpColHeader.getName(), xpDataset.getBlob(j, k));
						}
					}
					
					// Current rows carry the row type name that XPlatform reports for that row.
					record.set(getRecordStatusName(), xpDataset.getRowTypeName(j));
				}
				
				req.putRecordSet(recordSet);
			}
		}
		
		// User info comes from the registry's user manager using the servlet request, and its IP
		// becomes the prefix of the request id.
		IWebUserManager userMgr = 
			(IWebUserManager) ComponentRegistry.lookup("nc.biz.IUserManager");		
		IUserInfo user = userMgr.getUserInfo(httpReq);

		String reqUuid = user.getIp() + "-" + UUID.randomUUID().toString();
		String trId = xpVars.getString(this.getTrIdVarName()); // 트랜젝션 ID

		ITransaction tr = new Transaction(
				reqUuid,
				trId, // Transaction ID
				false,
				new Date() // 요청시간 
		);
		
		// The channel id is the server host and port, and the client address is passed as the
		// system id.
		String channelId = httpReq.getServerName() + ":" + httpReq.getServerPort();
		String systemId = httpReq.getRemoteAddr();

		IChannel channel =
			new Channel(channelId, 
					systemId, 
					4, 
					0);

		// The terminal id is the bare client address with no suffix, and the branch code is a
		// fixed string.
		String termId = httpReq.getRemoteAddr();
		String branchCode = "UNDEFINED";
		int agentType = 20;
		
		ITerminal term = new Terminal(
				termId, 
				branchCode, 
				agentType);

		// Component and method ids are derived from the transaction id read from the variables,
		// which is null if that variable is absent.
		String componentId = BrariZaServiceUtil.getComponentId(trId);
		String methodId = BrariZaServiceUtil.getMethodId(trId);
		IRuntimeContext runtimeCtx = new RuntimeContext(componentId, methodId);
		
		String cmdId = WebUtils.getCommandId(httpReq);

		IOnlineContext onlineCtx = new OnlineContext(tr, user, runtimeCtx, channel, term);
				
		// CONTENT_TYPE is set only for the two named content types; PROTOCOL_TYPE is set when any
		// protocol type is PlatformZlib.
		if ("PlatformBinary".equals(xpReq.getContentType()))
			onlineCtx.setAttribute("CONTENT_TYPE", "PlatformBinary");
		else if ("PlatformXml".equals(xpReq.getContentType()))
			onlineCtx.setAttribute("CONTENT_TYPE", "PlatformXml");

        for(int i = 0; i < xpReq.getProtocolTypeCount(); i++) {
        	if ("PlatformZlib".equals(xpReq.getProtocolType(i)))
        		onlineCtx.setAttribute("PROTOCOL_TYPE", "PlatformZlib");
        }

		return new DefaultRequestContext(cmdId, req, onlineCtx, httpReq, httpResp);
	}
	
	/*
	 * XPlatform 컬럼 데이터 타입을 java.sql.Types 값으로 변환한다.
	 */
	protected int getSqlDataTypeOfXPlatformColumnHeader(ColumnHeader header) {
		// Unlisted codes map to VARCHAR through the default branch; 3 and 5 both give INTEGER, 6
		// through 8 give DECIMAL, and 12, whose values are read as blobs above, gives BINARY.
		int result = 0;
		switch(header.getDataType()){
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
				result = java.sql.Types.BINARY;
				break;
				
			default:
				result = java.sql.Types.VARCHAR;
				break;
		}
		return result;	
	}
}
