/*
 * Holds objects shared between actions, keyed by their exact runtime class, plus a separate map of
 * named parameters. Each object added through put or createOrGet is also recorded against the
 * action that added it, so clearHeldObjects can drop that action's objects while the parameters
 * stay.
 */
package com.tibco.tools.updatesite.devkit.actions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ToolsContext {

	private Map<Class<?>, Object> innerMap = new HashMap<Class<?>, Object>();
	private Map<IToolsAction, Set<Object>> objectsHolder = new HashMap<IToolsAction, Set<Object>>();

	private Map<String, Object> params = new HashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public <T> T createOrGet(Class<T> key, IToolsAction action) {
		T obj = (T) innerMap.get(key);
		if (obj == null) {
			try {
				// If instantiation fails, the exception is dropped and null is returned with
				// nothing stored.
				obj = key.newInstance();
				innerMap.put(obj.getClass(), obj);
				if (objectsHolder.get(action) == null) {
					objectsHolder.put(action, new HashSet<Object>());
				}
				objectsHolder.get(action).add(obj);
			} catch (InstantiationException | IllegalAccessException e) {
			}

		}
		return obj;
	}

	public void clearHeldObjects(IToolsAction action) {
		Set<Object> set = objectsHolder.get(action);
		if (objectsHolder.get(action) != null) {
			for (Object obj : set) {
				// Removal is by class, so it drops whatever object currently sits under that
				// class.
				innerMap.remove(obj.getClass());
			}
		}

		objectsHolder.remove(action);
	}

	public void put(Object obj, IToolsAction action) {
		// Keyed by the runtime class, so get(Base.class) does not find a stored instance of a
		// subclass of Base.
		innerMap.put(obj.getClass(), obj);
		if (objectsHolder.get(action) == null) {
			objectsHolder.put(action, new HashSet<Object>());
		}
		objectsHolder.get(action).add(obj);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> key) {
		return (T) innerMap.get(key);
	}

	public void putParam(String key, Object value) {
		this.params.put(key, value);
	}

	public Object getParam(String key) {
		return this.params.get(key);
	}
}
