/*
 * Stand-in for the device's EGL (no GPU here), under the name EGLContext.getEGL() loads: one
 * display, a fixed table of configs and an 800 x 480 screen for window surfaces. It lives
 * outside Robolectric's sandbox, so it uses only java.* and javax.microedition.khronos.*.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

	static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	static final int SCREEN_WIDTH = 800, SCREEN_HEIGHT = 480;

	/** The device's configs in the order eglChooseConfig gives them: attribute, value pairs. */
	private int[][] deviceConfigs = {
		config(1, 8, 8, 8, 8, 24, 8, 1 | 4),
		config(2, 5, 6, 5, 0, 16, 0, 1),
		config(3, 5, 6, 5, 0, 24, 0, 1 | 4),
	};

	private long handles = 0;

	private static int[] config(int id, int red, int green, int blue, int alpha, int depth, int stencil, int renderable) {
		return new int[] { EGL_CONFIG_ID, id, EGL_RED_SIZE, red, EGL_GREEN_SIZE, green, EGL_BLUE_SIZE, blue,
				EGL_ALPHA_SIZE, alpha, EGL_DEPTH_SIZE, depth, EGL_STENCIL_SIZE, stencil, EGL_RENDERABLE_TYPE, renderable };
	}

	/** The value of attribute in an attribute, value list (which may be null), or null if it has none. */
	private static Integer valueOf(int[] pairs, int attribute) {
		for (int i = 0; pairs != null && i + 1 < pairs.length && pairs[i] != EGL_NONE; i += 2)
			if (pairs[i] == attribute)
				return pairs[i + 1];
		return null;
	}

	private static boolean meets(int[] config, int[] request) {
		for (int i = 0; request != null && i + 1 < request.length && request[i] != EGL_NONE; i += 2) {
			Integer value = valueOf(config, request[i]);
			int wanted = request[i + 1];
			if (value == null)
				return false;
			if (request[i] == EGL_RENDERABLE_TYPE ? (value & wanted) != wanted : value < wanted)
				return false;
		}
		return true;
	}

	/**
	 * Matches come in table order, and every requested attribute except the renderable type counts
	 * as a minimum; EGL itself sorts matches by its own rules and matches some attributes, such as
	 * the config ID, exactly.
	 */
	@Override
	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
		int count = 0;
		for (int i = 0; i < deviceConfigs.length; i++) {
			if (!meets(deviceConfigs[i], attrib_list))
				continue;
			if (configs != null) {
				if (count == config_size)
					break;
				configs[count] = new EGLConfigImpl(i + 1);
			}
			count++;
		}
		num_config[0] = count;
		return true;
	}

	@Override
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		Integer answer = valueOf(deviceConfigs[(int) ((EGLConfigImpl) config).get() - 1], attribute);
		if (answer == null)
			return false;
		value[0] = answer;
		return true;
	}

	@Override
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
		EGLContextImpl context = new EGLContextImpl(++handles);
		Integer version = valueOf(attrib_list, EGL_CONTEXT_CLIENT_VERSION);
		context.clientVersion = version == null ? 1 : version;
		context.configId = (int) ((EGLConfigImpl) config).get();
		return context;
	}

	@Override
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		EGLContextImpl queried = (EGLContextImpl) context;
		if (attribute == EGL_CONTEXT_CLIENT_VERSION)
			value[0] = queried.clientVersion;
		else if (attribute == EGL_CONFIG_ID)
			value[0] = queried.configId;
		else
			return false;
		return true;
	}

	@Override
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
		return new EGLSurfaceImpl(++handles);
	}

	/**
	 * Every window surface reports the fixed 800 x 480 screen whatever its window, where EGL
	 * reports the surface's real size.
	 */
	@Override
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		if (attribute == EGL_WIDTH)
			value[0] = SCREEN_WIDTH;
		else if (attribute == EGL_HEIGHT)
			value[0] = SCREEN_HEIGHT;
		else
			return false;
		return true;
	}

	@Override
	public EGLDisplay eglGetDisplay(Object native_display) {
		return new EGLDisplayImpl(1);
	}

	@Override
	public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
		major_minor[0] = 1;
		major_minor[1] = 4;
		return true;
	}

	/**
	 * Always gives EGL_SUCCESS here, while EGL reports the error of the last failed call.
	 */
	@Override
	public int eglGetError() {
		return EGL_SUCCESS;
	}

	/**
	 * Succeeds whatever it is given, while EGL checks the display, the surfaces and the context.
	 */
	@Override
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return true;
	}

	@Override
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Override
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Override
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	@Override
	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	@Override
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
		throw new UnsupportedOperationException();
	}

	@Override
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
		throw new UnsupportedOperationException();
	}

	@Override
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
		throw new UnsupportedOperationException();
	}

	@Override
	public EGLContext eglGetCurrentContext() {
		throw new UnsupportedOperationException();
	}

	@Override
	public EGLDisplay eglGetCurrentDisplay() {
		throw new UnsupportedOperationException();
	}

	@Override
	public EGLSurface eglGetCurrentSurface(int readdraw) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String eglQueryString(EGLDisplay display, int name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean eglReleaseThread() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean eglWaitGL() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean eglWaitNative(int engine, Object bindTarget) {
		throw new UnsupportedOperationException();
	}
}
