/*
 * Calls public methods by name through reflection and hides lookup and invocation failures. The
 * varargs tryInvoke infers parameter types from the arguments and delegates to the typed overload,
 * which returns null on failure. callWithDefault returns a caller-supplied default instead.
 */
package pl.ixtano.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

	public static Object tryInvoke(final Object obj, final String methodName, final Object... args) {
		// Types come from runtime classes, so a null argument throws NullPointerException, and an
		// int parameter won't match Integer, which gives null.
		final Class[] argsClasses = new Class[args.length];
		for (int i = 0; i < args.length; i++) {
			argsClasses[i] = args[i].getClass();
		}
		return tryInvoke(obj, methodName, argsClasses, args);
	}
	
	public static Object tryInvoke(final Object obj, final String methodName, final Class<?>[] methodArgsTypes, final Object... args) {
		try {
			final Method method = obj.getClass().getMethod(methodName, methodArgsTypes);
			return method.invoke(obj, args);
		} catch (final NoSuchMethodException e) {
		} catch (final IllegalAccessException e) {
		} catch (final InvocationTargetException e) {
		}
		return null;			
	}
	
	@SuppressWarnings("unchecked")
	public static <E> E callWithDefault(final Object obj, final String methodName, E def) {	
		try {
			final Method method = obj.getClass().getMethod(methodName);
			return (E) method.invoke(obj);
		} catch (final NoSuchMethodException e) {
		} catch (final IllegalAccessException e) {
		} catch (final InvocationTargetException e) {
		}
		return def;
	}

	
}
