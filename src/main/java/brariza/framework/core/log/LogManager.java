package brariza.framework.core.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The framework's logs: one for the framework, one for the data it transforms.
 */
public final class LogManager {
	private LogManager() {
	}

	public static Log getFwkLog() {
		return LogFactory.getLog("brariza.framework");
	}

	public static Log getTransformLogger() {
		return LogFactory.getLog("brariza.framework.transform");
	}
}
