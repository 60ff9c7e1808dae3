/*
 * Assigns a named field on an object through reflection, whatever the field's visibility.
 * setFieldValue looks up the field with findField, which walks from the object's runtime class up
 * through its superclasses, then uses makeAccessible to lift access checks only when the field or
 * its declaring class is not public, and finally writes the value.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class FieldUtils {
	/**
	 * Throws IllegalArgumentException when neither the class nor any superclass below Object
	 * declares the name.
	 */
	public static void setFieldValue(Object targetObject, String name,
			Object value) {
		Field field = findField(targetObject, name);
		if (field == null) {
			throw new IllegalArgumentException("Could not find field [" + name
					+ "] on target [" + targetObject + "]");
		}
		makeAccessible(field);
		try {
			field.set(targetObject, value);
		} catch (IllegalAccessException e) {
		}
	}

	protected static Field findField(Object targetObject, String name) {
		return findField(targetObject.getClass(), name);
	}

	protected static Field findField(Class<?> targetClass, String name) {
		Class<?> search = targetClass;
		// The search starts at the most derived class, so a field there hides a same-named field
		// in a superclass; Object's own fields are never searched.
		while (search != Object.class) {
			try {
				return search.getDeclaredField(name);
			} catch (NoSuchFieldException ex) {
				// continue with the superclass
			}
			search = search.getSuperclass();
		}
		return null;
	}

	protected static void makeAccessible(Field field) {
		if (!Modifier.isPublic(field.getModifiers())
				|| !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
			field.setAccessible(true);
		}
	}
}
