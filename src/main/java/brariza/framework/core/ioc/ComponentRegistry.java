package brariza.framework.core.ioc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The components of the running program by id, registered at start-up.
 */
public final class ComponentRegistry {
	/**
	 * ConcurrentHashMap, because servlet threads look up while tests register again; a null id or
	 * component throws.
	 */
	private static final Map<String, Object> components = new ConcurrentHashMap<String, Object>();

	private ComponentRegistry() {
	}

	public static void register(String id, Object component) {
		// An id registered again replaces the earlier component.
		components.put(id, component);
	}

	/** Returns null when no component has that id. */
	public static Object lookup(String id) {
		return id == null ? null : components.get(id);
	}
}
