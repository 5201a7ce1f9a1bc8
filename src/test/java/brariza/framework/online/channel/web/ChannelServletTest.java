/*
 * Runs the web app from src/main/webapp in an embedded Jetty and posts XPlatform requests to
 * /xp/echo.do, checking what comes back. One test uses the XML handler path, one swaps in the
 * older handler, one uses an unknown component, and one sends a zlib-compressed serialized
 * request. The server, URL and example request are shared static state, set up once for all tests.
 */
package brariza.framework.online.channel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import com.tobesoft.xplatform.data.PlatformData;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.online.channel.handler.internal.NewStandardXPlatformHandler;
import brariza.framework.online.channel.handler.internal.StandardXPlatformHandler;

/**
 * Posts XPlatform requests to the web app as web.xml joins it, served by an embedded Jetty.
 */
public class ChannelServletTest {
	private static final XPath XPATH = XPathFactory.newInstance().newXPath();
	private static Server server;
	private static String url;
	private static String example;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; the real port is read from the connector after
		// start.
		server = new Server(new InetSocketAddress("localhost", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading makes the web app use the test's ComponentRegistry class, so
		// the two share one static registry, and registering a handler here changes what the
		// servlet looks up.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		// Valid only after server.start(), when the connector has bound its port.
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/xp/echo.do";
		// Read as UTF-8 text so tests can rewrite parts of it with String.replace before posting.
		example = new String(Files.readAllBytes(Paths.get("example/request.xml")), "UTF-8");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static byte[] post(byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// With output enabled and no method set, HttpURLConnection sends a POST.
		conn.setDoOutput(true);
		conn.getOutputStream().write(body);
		// getInputStream throws IOException on an HTTP error status, so a failed request fails the
		// test instead of yielding a body.
		return IO.readBytes(conn.getInputStream());
	}

	private static Document postXml(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(post(xml.getBytes("UTF-8"))));
	}

	/** The texts of the nodes the expression finds, joined with commas. */
	private static String texts(Document doc, String expression) throws Exception {
		// An expression that matches nothing gives an empty node list, so the joined text is "".
		NodeList nodes = (NodeList) XPATH.evaluate(expression, doc, XPathConstants.NODESET);
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < nodes.getLength(); i++)
			joined.append(i == 0 ? "" : ",").append(nodes.item(i).getTextContent());
		return joined.toString();
	}

	private static String param(Document doc, String id) throws Exception {
		return texts(doc, "/Root/Parameters/Parameter[@id='" + id + "']");
	}

	/**
	 * Expects status 0 and OK, the tx id echoed back, and the field and record set data returned
	 * in the shown order. The files record set's data column holds each blob as base64 text.
	 */
	private static void assertEchoed(Document doc) throws Exception {
		assertEquals("0", param(doc, "ErrorCode"));
		assertEquals("OK", param(doc, "ncMsgFlag"));
		assertEquals("Echo.echo", param(doc, "ncTrId"));
		// A generated request id: a UUID, after the client's address in the older handler.
		assertTrue(param(doc, "ncReqId").matches("(.+-)?[0-9a-f-]{36}"));
		assertTrue(param(doc, "ncEndDate").length() > 0);
		// Leaves out the ncTrId column, because whether it appears depends on the handler.
		assertEquals("kim,ko,sales,1", texts(doc, "//Dataset[@id='ncFieldMap']//Col[@id!='ncTrId']"));
		assertEquals("deleted,normal,insert,update", texts(doc, "//Dataset[@id='files']//Col[@id='ncRecStatus']"));
		assertEquals("old.txt,a.txt,b.bin,c.txt", texts(doc, "//Dataset[@id='files']//Col[@id='name']"));
		assertEquals("b2xk,aGVsbG8=,AP8Qgw==,Yw==", texts(doc, "//Dataset[@id='files']//Col[@id='data']"));
	}

	@Test
	public void echoesXmlRequestThroughNewStandardHandler() throws Exception {
		Document doc = postXml(example);
		assertEchoed(doc);
		// The default handler does not keep the tx id variable as a field.
		assertEquals("", texts(doc, "//Dataset[@id='ncFieldMap']//Col[@id='ncTrId']"));
	}

	@Test
	public void echoesXmlRequestThroughStandardHandler() throws Exception {
		// Replaces the handler in the registry that the servlet shares.
		ComponentRegistry.register(ChannelServlet.HANDLER_ID, new StandardXPlatformHandler());
		try {
			Document doc = postXml(example);
			assertEchoed(doc);
			// This handler keeps the tx id variable as a field too.
			assertEquals("Echo.echo", texts(doc, "//Dataset[@id='ncFieldMap']//Col[@id='ncTrId']"));
		} finally {
			// Restores the default handler even if an assertion fails, because JUnit sets no test
			// order and later tests rely on it.
			ComponentRegistry.register(ChannelServlet.HANDLER_ID, new NewStandardXPlatformHandler());
		}
	}

	@Test
	public void unknownComponentIsAnsweredThroughErrorBranch() throws Exception {
		// "Nobody" is not registered, so invoke throws IllegalArgumentException. doPost turns this
		// into status -1 with the exception message as the message param.
		Document doc = postXml(example.replace("Echo.echo", "Nobody.echo"));
		assertEquals("-1", param(doc, "ErrorCode"));
		assertEquals("ERROR", param(doc, "ncMsgFlag"));
		assertTrue(param(doc, "ncMsg").contains("Nobody"));
		// The error data set is new and empty, so no Dataset element is written.
		assertEquals("", texts(doc, "//Dataset"));
	}

	@Test
	public void zlibBinaryRequestIsAnsweredInZlibBinary() throws Exception {
		PlatformData data = new PlatformData();
		data.getVariableList().add("ncTrId", "Echo.echo");
		data.getVariableList().add("userid", "kim");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(new DeflaterOutputStream(body));
		out.writeObject(data);
		// Closing finishes the deflater; without it the compressed stream would be cut short.
		out.close();

		byte[] answer = post(body.toByteArray());
		// The answer is expected to be compressed and serialized in the same way.
		PlatformData reply = (PlatformData) new ObjectInputStream(new InflaterInputStream(new ByteArrayInputStream(answer))).readObject();
		assertEquals("0", reply.getVariableList().getString("ErrorCode"));
		// The userid variable comes back as the first cell of the first data set.
		assertEquals("kim", reply.getDataSetList().get(0).getString(0, 0));
	}

	@Test(expected = RuntimeException.class)
	public void handlerRefusesArgumentThatIsNotServletRequest() {
		// Passes a String where a servlet request is expected; any RuntimeException counts as a
		// pass.
		new NewStandardXPlatformHandler().getRequestContext("not a request", null);
	}
}
