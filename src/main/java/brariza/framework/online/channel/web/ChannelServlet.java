package brariza.framework.online.channel.web;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.framework.core.data.DataSet;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.data.IRuntimeContext;
import brariza.framework.core.data.ResultMessage;
import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.online.channel.core.IRequestContext;
import brariza.framework.online.channel.core.IView;
import brariza.framework.online.channel.core.RenderException;
import brariza.framework.online.channel.core.internal.DefaultResponseContext;
import brariza.framework.online.channel.handler.internal.AbsRequestHandler;

/**
 * Takes an XPlatform client's POST: the request handler reads it, the business component that
 * its tx id names runs, and the view writes the answer.
 */
public class ChannelServlet extends HttpServlet {
	/**
	 * init registers each component under its init-param name, so the handler and view must be
	 * init-params with these names.
	 */
	public static final String HANDLER_ID = "nc.channel.IRequestHandler";
	public static final String VIEW_ID = "nc.channel.IView";

	/**
	 * Registers each init-param as a component: its name is the id, its value the class, made with
	 * its no-arg constructor.
	 */
	public void init() throws ServletException {
		// Names come in no fixed order, so a constructor here may not find another component
		// registered yet.
		for (Enumeration names = getInitParameterNames(); names.hasMoreElements();) {
			String id = (String) names.nextElement();
			try {
				// A missing class, or a constructor that is absent, not accessible or throwing,
				// stops the servlet from starting.
				ComponentRegistry.register(id, Class.forName(getInitParameter(id)).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException ex) {
				throw new ServletException("Cannot make component " + id, ex);
			}
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Looked up on every request, so a handler registered again takes effect at once.
		AbsRequestHandler handler = (AbsRequestHandler) ComponentRegistry.lookup(HANDLER_ID);
		IRequestContext requestCtx = handler.getRequestContext(request, response);
		IOnlineContext onlineCtx = requestCtx.getOnlineContext();

		IDataSet responseData;
		try {
			responseData = invoke(onlineCtx.getRuntimeContext(), requestCtx.getRequestData(), onlineCtx);
		} catch (Exception ex) {
			// Reflection wraps what the component throws; unwrapping logs and reports that
			// exception. A missing component or method, or a return that is not an IDataSet, also
			// lands here.
			Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
			log("Business call failed", cause);
			// A status other than 1 sends the answer through the view's error branch.
			responseData = new DataSet();
			// String.valueOf turns a null exception message into the text "null".
			responseData.setResultMessage(new ResultMessage(-1, "SKFE0001", new String[] { String.valueOf(cause.getMessage()) }));
		}
		// Set on both paths, before rendering, so the view can write the end time.
		onlineCtx.getTransaction().setEndTime(new Date());

		try {
			((IView) ComponentRegistry.lookup(VIEW_ID)).render(requestCtx, new DefaultResponseContext(responseData, response));
		} catch (RenderException ex) {
			throw new ServletException(ex);
		}
	}

	/**
	 * Calls the component's method named by the runtime context with (requestData, onlineCtx).
	 */
	protected IDataSet invoke(IRuntimeContext runtimeCtx, IDataSet requestData, IOnlineContext onlineCtx) throws Exception {
		Object component = ComponentRegistry.lookup(runtimeCtx.getComponentId());
		if (component == null) {
			throw new IllegalArgumentException("No component " + runtimeCtx.getComponentId());
		}
		// getMethod finds only public methods, inherited ones too, with exactly these parameter
		// types; a null return passes through as the response data.
		return (IDataSet) component.getClass().getMethod(runtimeCtx.getMethodId(), IDataSet.class, IOnlineContext.class)
				.invoke(component, requestData, onlineCtx);
	}
}
