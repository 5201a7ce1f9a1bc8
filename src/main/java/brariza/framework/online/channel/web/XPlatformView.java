/*
 * Renders a business response as XPlatform platform data and writes it to the HTTP servlet
 * response. render takes the transaction from the request context and the response data set from
 * the response context, and adds transaction and message variables. Only when the result status is
 * 1 does it turn the field map into a one-row data set and each record set into a data set of its
 * own. Column types and sizes for record sets come from the two SQL-type mapping methods at the
 * end. The output format and compression are chosen from online-context attributes, and the
 * variable and data-set names can be changed through setters before rendering.
 */
package brariza.framework.online.channel.web;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.VariableList;
import com.tobesoft.xplatform.tx.HttpPlatformResponse;

import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IRecord;
import brariza.framework.core.data.IRecordHeader;
import brariza.framework.core.data.IRecordSet;
import brariza.framework.core.data.IResultMessage;
import brariza.framework.core.data.ITransaction;
import brariza.framework.core.data.ResultMessage;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.core.log.LogManager;
import brariza.framework.core.message.IMessage;
import brariza.framework.core.message.IMessageManager;
import brariza.framework.online.channel.core.IRequestContext;
import brariza.framework.online.channel.core.IResponseContext;
import brariza.framework.online.channel.core.IView;
import brariza.framework.online.channel.core.RenderException;

import org.apache.commons.logging.Log;

/**
 * XPlatform Data를 생성하여 Client  Agent(Javascript, XPlatform Component)에 반환하는 View
 * FieldMap을 지정하여 단일 레코드 형태로 변형할 수 있다.
 */

public class XPlatformView implements IView {

    /**
     * ErrorCode and ErrMsg are always written under these fixed names, unlike the nc* variables
     * below, whose names come from setters.
     */
    protected static final String ERR_CODE_VARIABLE_NAME = "ErrorCode";
    protected static final String ERR_MSG_VARIABLE_NAME = "ErrMsg";

    /** FieldMap 인 경우, 단일 레코드 DataSet 으로 변환할 때 사용되는 DataSet Id  */
    private String linearDatasetName = "ncFieldMap";
    /**
     * Names under which render stores the transaction id, request id, start and end time, message
     * flag, message id and message text as response variables; each can be replaced through its
     * setter.
     */
    private String trIdVarName = "ncTrId";
    private String reqIdVarName = "ncReqId";
    private String startDateVarName = "ncStartDate";
    private String endDateVarName = "ncEndDate";
    private String msgFlagVarName = "ncMsgFlag";
    private String msgIdVarName = "ncMsgId";
    private String msgVarName = "ncMsg";

    /**
     * Getters are protected so subclasses can read the configured names; render calls them on
     * every use, so a setter change applies to the next render.
     */
    protected String getLinearDatasetName() {
    	return linearDatasetName;
    }

    public void setLinearDatasetName(String name) {
    	linearDatasetName = name;
    }

    protected String getTrIdVarName() {
    	return trIdVarName;
    }

    public void setTrIdVarName(String name) {
    	trIdVarName = name;
    }

    protected String getReqIdVarName() {
    	return reqIdVarName;
    }

    public void setReqIdVarName(String name) {
    	reqIdVarName = name;
    }

    protected String getStartDateVarName() {
    	return startDateVarName;
    }

    public void setStartDateVarName(String name) {
    	startDateVarName = name;
    }

    protected String getEndDateVarName() {
    	return endDateVarName;
    }

    public void setEndDateVarName(String name) {
    	endDateVarName = name;
    }

    protected String getMsgFlagVarName() {
    	return msgFlagVarName;
    }

    public void setMsgFlagVarName(String name) {
    	msgFlagVarName = name;
    }

    protected String getMsgIdVarName() {
    	return msgIdVarName;
    }

    public void setMsgIdVarName(String name) {
    	msgIdVarName = name;
    }

    protected String getMsgVarName() {
    	return msgVarName;
    }

    public void setMsgVarName(String name) {
    	msgVarName = name;
    }

    /**
     * Context에서 Response DataSet 의 내용을 추출하여 XPlatform Content Type 으로 변경하고
     * Transaction Information 등을 첨가하여 Client Agent 에 반환한다.
     */
    public void render(IRequestContext requestCtx, IResponseContext responseCtx)
    throws RenderException {
        Log logger = LogManager.getFwkLog();

        // The write protocol must be the servlet response and the biz data an IDataSet; otherwise
        // these casts throw ClassCastException before anything is written.
        HttpServletResponse httpResp = (HttpServletResponse) responseCtx.getWriteProtocol();
        IDataSet resp = (IDataSet) responseCtx.getBizData();
        ITransaction tr = requestCtx.getOnlineContext().getTransaction();

        // Everything is collected into this container first and only sent at the end, so an
        // exception during conversion leaves this method having sent nothing.
        PlatformData xpData = new PlatformData();

        VariableList xpVars = xpData.getVariableList();
        xpVars.add(getTrIdVarName(), tr.getTxId());
        xpVars.add(getReqIdVarName(), tr.getRequestId());
        xpVars.add(getStartDateVarName(), tr.getStartTime());
        xpVars.add(getEndDateVarName(), tr.getEndTime());

        // A missing result message is replaced by one with status 0, which later takes the error
        // branch because only status 1 counts as success.
        IResultMessage resultMessage = resp.getResultMessage();
        if (resultMessage == null) {
            resultMessage = new ResultMessage(0,
                            "No message is set in the response dataset from server.", null);
        }

        // The message text is resolved by message id and the user's locale, then filled with the
        // message parameters through getName; id and text are added on both success and error.
        IMessageManager msgMgr = (IMessageManager)ComponentRegistry.lookup("nc.core.IMessageManager");
        IMessage msg = msgMgr.getMessage(
                        resultMessage.getMessageId(),
                        requestCtx.getOnlineContext().getUserInfo().getLocale());
        String msgStr = msg.getName(resultMessage.getMessageParams());

        xpVars.add(getMsgIdVarName(), resultMessage.getMessageId());
        xpVars.add(getMsgVarName(), msgStr);

        Set keys;
        Iterator recordSetIds;

        // Status 1 is the only success value; any other status, such as the 0 default above, sends
        // only variables, with flag ERROR, error code -1 and no data sets.
        if (resultMessage.getStatus() == 1) {
            xpVars.add(getMsgFlagVarName(), "OK");
            xpVars.add(ERR_CODE_VARIABLE_NAME, "0");
            xpVars.add(ERR_MSG_VARIABLE_NAME, "OK");

            DataSet xpDataset = null;
            Map fields = resp.getFieldMap();
            // A null or empty field map adds no data set; otherwise every map key becomes a column
            // of a single-row data set named by getLinearDatasetName().
            if ((fields != null) && (fields.size() > 0)) {
                keys = fields.keySet();
                xpDataset = new DataSet(getLinearDatasetName());

                // Values are matched against the name of the byte[] class.
                String blobName = byte[].class.getName();

                // 컬럼 생성
                for (Object key : keys) {
                    Object value = fields.get(key);

                    // Byte-array values get column type 12, the code the binary SQL types map to
                    // below; any other value, null included, gets type 2, all with size 255.
                    if ((value != null) && blobName.equals(value.getClass().getName())) {
                        xpDataset.addColumn((String) key, 12, 255);
                    } else {
                        xpDataset.addColumn((String) key, 2, 255);
                    }
                }

                // 값 설정
                int no = xpDataset.newRow();
                // Values are set by column name, so the order in which the key set is walked in
                // the two loops does not matter.
                for (Object key : keys) {
                    Object value = fields.get(key);

                    if ((value != null) && blobName.equals(value.getClass().getName())) {
                        // The cast selects the byte-array overload of set; other values go through
                        // the Object overload.
                        xpDataset.set(no, (String) key, (byte[]) value);
                    } else {
                        xpDataset.set(no, (String) key, value);
                    }
                }

                xpData.addDataSet(xpDataset);
            }

            String recordSetId = null;
            IRecordSet recordSet = null;
            IRecord record = null;
            IRecordHeader header = null;
            // Each record set becomes a data set whose id is the record set id, added in the
            // iterator's order.
            for (recordSetIds = resp.getRecordSetIds(); recordSetIds.hasNext();) {
                recordSetId = (String) recordSetIds.next();
                recordSet = resp.getRecordSet(recordSetId);

                xpDataset = new DataSet(recordSetId);
                // Columns take type and size from the header's SQL type, e.g. Types.INTEGER gives
                // type 3 and size 12, Types.DECIMAL type 8 and size 15.
                for (int i = 0, n = recordSet.getHeaderCount(); i < n; i++) {
                    header = recordSet.getHeader(i);
                    xpDataset.addColumn(header.getName(), getXPlatformDataType(header.getType()),
                                        getXPatformDataSize(header.getType()));
                }

                for (int i = 0, n = recordSet.getRecordCount(); i < n; i++) {
                    record = recordSet.getRecord(i);
                    int no = xpDataset.newRow();
                    for (int j = 0, m = recordSet.getHeaderCount(); j < m; j++) {
                        header = recordSet.getHeader(j);
                        // Cells whose mapped type is 12 are read with getByteArray and all others
                        // with get, so the read matches the column type chosen above; a VARBINARY
                        // cell is written as a byte array.
                        if (getXPlatformDataType(header.getType()) != 12) {
                            xpDataset.set(no, header.getName(), record.get(j));
                        } else {
                            xpDataset.set(no, header.getName(), record.getByteArray(j));
                        }
                    }
                }

                xpData.addDataSet(xpDataset);
            }
        } else {
            xpVars.add(getMsgFlagVarName(), "ERROR");
            xpVars.add(ERR_CODE_VARIABLE_NAME, "-1");
            xpVars.add(ERR_MSG_VARIABLE_NAME, "ERROR");
        }

        try {
            HttpPlatformResponse xpResp = null;

            // Any CONTENT_TYPE other than PlatformBinary, including a missing attribute, yields
            // XML; both formats use UTF-8.
            if ("PlatformBinary".equals(requestCtx.getOnlineContext()
                            .getAttribute("CONTENT_TYPE"))) {
                xpResp = new HttpPlatformResponse(httpResp, "PlatformBinary", "UTF-8");
            } else {
                xpResp = new HttpPlatformResponse(httpResp, "PlatformXml", "UTF-8");
            }

            // Zlib compression is added on top of the chosen format only when PROTOCOL_TYPE is
            // exactly PlatformZlib.
            if ("PlatformZlib".equals(requestCtx.getOnlineContext()
                            .getAttribute("PROTOCOL_TYPE"))) {
                xpResp.addProtocolType("PlatformZlib");
            }

            xpResp.setData(xpData);
            xpResp.sendData();
        } catch (Exception ex) {
            // Any failure while setting or sending the data is logged and rethrown as
            // RenderException, with the exception's localized message as its only message
            // parameter.
            logger.error("Exception at writing and sending response data", ex);
            throw new RenderException("SKFS1011", new String[] { ex.getLocalizedMessage() }, ex);
        }
    }

    /**
     * XPlatform Column Type 으로 변환한다.
     */
    protected int getXPlatformDataType(int sqlType) {
        // The initial 2 matches the default branch, so any SQL type not listed, such as
        // Types.CLOB, maps to 2.
        int result = 2;

        switch (sqlType) {
        case Types.BIT:
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.SMALLINT:
            result = 3;

            break;

        // Binary types map to 12, the value render checks to decide when a cell is read as a byte
        // array.
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.BLOB:
            result = 12;

            break;

        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            result = 2;

            break;

        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
            result = 8;

            break;

        default:
            result = 2;

            break;
        }

        return result;
    }

    /**
     * Column Size Type 으로 변환한다.
     */
    protected int getXPatformDataSize(int sqlType) {
        // Sizes follow the same groups as the type mapping, except that the default here is 55.
        int result = 255;

        switch (sqlType) {
        case Types.BIT:
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.SMALLINT:
            result = 12;

            break;

        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
            result = 255;

            break;

        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            result = 255;

            break;

        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
            result = 15;

            break;

        default:
            // Types.BLOB is not listed here, so a BLOB column gets type 12 with size 55.
            result = 55;

            break;
        }

        return result;
    }
}
