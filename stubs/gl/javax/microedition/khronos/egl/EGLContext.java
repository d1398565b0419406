/*
 * Stand-in for the device's EGL on the test class path, where the platform's native EGL is
 * missing. Every EGL call succeeds, and the context's GL (GL10 and GL11) draws nothing. A context
 * destroyed while a thread still has it current is lost to that thread: its next eglGetError gives
 * EGL_CONTEXT_LOST, as after the device slept.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class EGLContext {
	private static final Set<Object> DESTROYED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));
	private static final ThreadLocal<Object> CURRENT = new ThreadLocal<Object>();

	private static final EGL EGL_INSTANCE = (EGL) proxy(new Class<?>[] { EGL10.class }, new InvocationHandler() {
		@Override
		public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) {
			if (pMethod.getName().equals("eglMakeCurrent"))
				CURRENT.set(pArgs[3]);
			if (pMethod.getName().equals("eglDestroyContext"))
				DESTROYED.add(pArgs[1]);
			if (pMethod.getName().equals("eglCreateContext"))
				return new EGLContext() {
					private final GL _gl = (GL) proxy(new Class<?>[] { GL10.class, GL11.class }, null);

					@Override
					public GL getGL() {
						return _gl;
					}
				};
			if (pMethod.getName().equals("eglGetError"))
				return CURRENT.get() != null && DESTROYED.contains(CURRENT.get()) ? EGL11.EGL_CONTEXT_LOST : EGL10.EGL_SUCCESS;
			// Every other call gives true, zero or null regardless of arguments, so eglGetDisplay
			// and eglCreateWindowSurface give null and eglChooseConfig fills in no config, where
			// the platform's EGL returns real objects.
			return defaultValue(pMethod.getReturnType());
		}
	});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	private static Object proxy(Class<?>[] pInterfaces, final InvocationHandler pHandler) {
		return Proxy.newProxyInstance(EGLContext.class.getClassLoader(), pInterfaces, pHandler != null ? pHandler
				: new InvocationHandler() {
					@Override
					public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) {
						return defaultValue(pMethod.getReturnType());
					}
				});
	}

	/** Success for booleans, zero for numbers and null for objects. */
	private static Object defaultValue(Class<?> pType) {
		if (pType == boolean.class)
			return true;
		if (pType == int.class)
			return 0;
		if (pType == float.class)
			return 0f;
		if (pType == long.class)
			return 0L;
		return null;
	}
}
