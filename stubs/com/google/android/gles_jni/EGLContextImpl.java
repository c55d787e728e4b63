/*
 * Stand-in for the device's EGL context (see EGLImpl): it keeps the config and client version
 * it was made with, and its GL throws on any call, since no Java code here draws.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL11;

public class EGLContextImpl extends EGLContext {

	int configId = 0;
	int clientVersion = 0;

	public EGLContextImpl(long handle) {
	}

	@Override
	public GL getGL() {
		return (GL) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
				(proxy, method, args) -> {
					throw new UnsupportedOperationException("no GL here: " + method.getName());
				});
	}
}
