package brariza.framework.core.util;

/**
 * Splits a tx id "componentId.methodId" at its last dot. A null tx id gives null ids, and one with
 * no dot names a component with no method.
 */
public final class BrariZaServiceUtil {
	private BrariZaServiceUtil() {
	}

	public static String getComponentId(String txId) {
		// "pkg.Echo.echo" gives component "pkg.Echo" and method "echo"; "Echo." gives an empty
		// method.
		int dot = txId == null ? -1 : txId.lastIndexOf('.');
		return dot < 0 ? txId : txId.substring(0, dot);
	}

	public static String getMethodId(String txId) {
		int dot = txId == null ? -1 : txId.lastIndexOf('.');
		return dot < 0 ? null : txId.substring(dot + 1);
	}
}
