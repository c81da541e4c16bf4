/*
 * Holds one object per exact runtime class and records which action put or created each one, so
 * clearHeldObjects can drop all of an action's objects.
 */
package com.tibco.tools.updatesite.devkit.actions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ToolsContext {
	private Map<Class<?>, Object> innerMap = new HashMap<>();

	private Map<IToolsAction, Set<Object>> objectsHolder = new HashMap<>();

	/**
	 * Creates the object through its no-arg constructor when absent; if creation fails, it stores
	 * nothing and returns null.
	 */
	public <T> T createOrGet(Class<T> key, IToolsAction action) {
		T obj = (T) innerMap.get(key);
		if (obj == null) {
			try {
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

	/**
	 * Entries are removed by class, so an object of the same class put later by another action is
	 * dropped too.
	 */
	public void clearHeldObjects(IToolsAction action) {
		Set<Object> set = objectsHolder.get(action);
		if (objectsHolder.get(action) != null) {
			for (Object obj : set) {
				innerMap.remove(obj.getClass());
			}
		}
		objectsHolder.remove(action);
	}

	public void put(Object obj, IToolsAction action) {
		innerMap.put(obj.getClass(), obj);
		if (objectsHolder.get(action) == null) {
			objectsHolder.put(action, new HashSet<Object>());
		}
		objectsHolder.get(action).add(obj);
	}

	/**
	 * The key must be the exact runtime class the object was stored under; a supertype key finds
	 * nothing.
	 */
	public <T> T get(Class<T> key) {
		return (T) innerMap.get(key);
	}
}
