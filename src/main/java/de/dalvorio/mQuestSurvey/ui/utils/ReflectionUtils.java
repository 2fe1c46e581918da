/*
 * Reflection helpers that look up methods and fields, read field values and create instances,
 * turning lookup and access failures into null or a caller-supplied default.
 */
package de.dalvorio.mQuestSurvey.ui.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {

	//Reference to Activity.overridePendingTransition
	public static final String METHOD_OVERRIDE_PENDING_TRANSISTION = "overridePendingTransition";


	/**
	 * getDeclaredMethod sees only methods declared on class1 itself, so an inherited method yields
	 * null.
	 */
	public static Method getMethod(Class class1, String methodName, Class[] paramsTypes){
		try {
			return class1.getDeclaredMethod(methodName, paramsTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public static Field findField(Class<?> clazz, String name) {
		return findField(clazz, name, null);
	}

	/**
	 * Walks from clazz up the superclass chain, stopping before Object, and returns the first
	 * field whose name and type match; a null name or type matches any, and the most derived class
	 * is searched first.
	 */
	public static Field findField(Class<?> clazz, String name, Class<?> type) {
		Class<?> searchType = clazz;
		while (!Object.class.equals(searchType) && searchType != null) {
			Field[] fields = searchType.getDeclaredFields();
			for (Field field : fields) {
				if ((name == null || name.equals(field.getName())) &&
						(type == null || type.equals(field.getType()))) {
					return field;
				}
			}
			searchType = searchType.getSuperclass();
		}
		return null;
	}
	
	public static Object getField(Field field, Object target) {
		try {
			field.setAccessible(true);
			return field.get(target);
		}
		catch (IllegalAccessException ex) {
			return null;
		}
	}

	/**
	 * Returns defaultValue when no field is found, access fails or the value is null; the cast to
	 * T is unchecked.
	 */
	public static <T> T getFieldValue(Object targetObjct, String fieldName, T defaultValue) {
		Field field = findField(targetObjct.getClass(), fieldName);
		if (field != null) {
			Object result = getField(field, targetObjct);
			if (result != null) {
				return (T) result;
			}
		}
		return defaultValue;
	}

	/**
	 * Needs a no-argument constructor; any exception during construction, for example on an
	 * abstract class, gives null.
	 */
	public static <T> T instantiateClass(Class<T> clazz) {
		if (clazz.isInterface()) {
			return null;
		}
		try {
			return (T) clazz.getDeclaredConstructor().newInstance();
		}
		catch (Exception ex) {
			return null;
		}
	}

	

}
