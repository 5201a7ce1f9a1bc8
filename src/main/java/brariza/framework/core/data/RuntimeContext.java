/*
 * Holds the component id and method id that ChannelServlet.invoke uses to find the registered
 * component and call its method by reflection.
 */
package brariza.framework.core.data;

public class RuntimeContext implements IRuntimeContext {
	private final String componentId;
	private final String methodId;

	public RuntimeContext(String componentId, String methodId) {
		this.componentId = componentId;
		this.methodId = methodId;
	}

	public String getComponentId() {
		return componentId;
	}

	public String getMethodId() {
		return methodId;
	}
}
