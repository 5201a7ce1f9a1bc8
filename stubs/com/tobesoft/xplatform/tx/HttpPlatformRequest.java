package com.tobesoft.xplatform.tx;

import com.tobesoft.xplatform.data.PlatformCodec;
import com.tobesoft.xplatform.data.PlatformData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the XPlatform X-API, which can't be had here: reads a client's request body as
 * "PlatformXml" or "PlatformBinary", inflating it first when it is zlib-compressed
 * ("PlatformZlib").
 */
public class HttpPlatformRequest {
	private final HttpServletRequest request;
	private final List<String> protocolTypes = new ArrayList<String>();
	private String contentType;
	private PlatformData data;

	public HttpPlatformRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void receiveData() throws PlatformException {
		try {
			byte[] body = readAll(request.getInputStream());
			// A zlib stream starts with 0x78, and its first two bytes are a multiple of 31.
			if (body.length > 1 && body[0] == 0x78 && (body[0] << 8 | body[1] & 0xff) % 31 == 0) {
				body = readAll(new InflaterInputStream(new ByteArrayInputStream(body)));
				protocolTypes.add("PlatformZlib");
			}
			// Java serialization starts with 0xACED; anything else is read as XML.
			contentType = body.length > 1 && body[0] == (byte) 0xAC && body[1] == (byte) 0xED ? "PlatformBinary" : "PlatformXml";
			data = PlatformCodec.read(new ByteArrayInputStream(body), contentType);
		} catch (Exception ex) {
			throw new PlatformException("Cannot read the request data", ex);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	public PlatformData getData() {
		return data;
	}

	public String getContentType() {
		return contentType;
	}

	public int getProtocolTypeCount() {
		return protocolTypes.size();
	}

	public String getProtocolType(int index) {
		return protocolTypes.get(index);
	}
}
