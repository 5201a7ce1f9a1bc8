/*
 * Sends the response by setting its HTTP content type, deflating the servlet output when
 * "PlatformZlib" was added, then writing the data set by setData through PlatformCodec.
 */
package com.tobesoft.xplatform.tx;

import com.tobesoft.xplatform.data.PlatformCodec;
import com.tobesoft.xplatform.data.PlatformData;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the XPlatform X-API, which can't be had here: writes the response data as
 * "PlatformXml" in the charset given, or as "PlatformBinary", deflated when "PlatformZlib" is added.
 */
public class HttpPlatformResponse {
	private final HttpServletResponse response;
	private final String contentType;
	private final String charset;
	private final List<String> protocolTypes = new ArrayList<String>();
	private PlatformData data;

	public HttpPlatformResponse(HttpServletResponse response, String contentType, String charset) {
		this.response = response;
		this.contentType = contentType;
		this.charset = charset;
	}

	public void addProtocolType(String protocolType) {
		protocolTypes.add(protocolType);
	}

	public void setData(PlatformData data) {
		this.data = data;
	}

	public void sendData() throws PlatformException {
		response.setContentType("PlatformBinary".equals(contentType) ? "application/octet-stream" : "text/xml; charset=" + charset);
		try {
			OutputStream out = response.getOutputStream();
			if (protocolTypes.contains("PlatformZlib"))
				out = new DeflaterOutputStream(out);
			PlatformCodec.write(data, out, contentType, charset);
			out.close();
		} catch (Exception ex) {
			throw new PlatformException("Cannot send the response data", ex);
		}
	}
}
