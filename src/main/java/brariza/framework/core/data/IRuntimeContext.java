package brariza.framework.core.data;

/**
 * The business component and its method that a request runs.
 */
public interface IRuntimeContext {
	String getComponentId();

	/**
	 * Names a public method taking (IDataSet, IOnlineContext) and returning an IDataSet.
	 */
	String getMethodId();
}
