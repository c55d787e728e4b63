/*
 * Stand-in for the native game engine (not rebuilt here): Robolectric shadows answering
 * PbActivity's native methods and PbAudio.bindAudioFunctions. Each call is recorded in order,
 * with its number and text arguments (the Android event objects are left out), and printed as
 * "engine: ...". init() makes the activity ready unless a test asked it to fail.
 */
package com.belrilor.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(PbActivity.class)
public class EngineStub extends ShadowActivity {

	/** What the engine received, one "name arg arg ..." entry per call. */
	public static final List<String> calls = new ArrayList<>();
	/** Set by a test to make the next init() fail. */
	public static boolean failInit = false;
	/** The PbAudio handed over by bindAudioFunctions, for the engine's side to call. */
	public static PbAudio audio = null;

	@RealObject
	private PbActivity activity;

	public static void reset() {
		calls.clear();
		failInit = false;
		audio = null;
	}

	static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name);
		for (Object arg : args)
			call.append(' ').append(arg);
		calls.add(call.toString());
		System.out.println("engine: " + call);
	}

	@Implementation
	protected boolean init() {
		record("init");
		if (failInit)
			return false;
		activity.ready = true;
		return true;
	}

	@Implementation
	protected void PbAndroidOnFocusChange(boolean hasFocus) {
		record("PbAndroidOnFocusChange", hasFocus);
	}

	@Implementation
	protected void PbAndroidOnPause() {
		record("PbAndroidOnPause");
	}

	@Implementation
	protected void PbAndroidOnRestart() {
		record("PbAndroidOnRestart");
	}

	@Implementation
	protected void PbAndroidOnResume() {
		record("PbAndroidOnResume");
	}

	@Implementation
	protected void PbAndroidOnStop() {
		record("PbAndroidOnStop");
	}

	@Implementation
	protected void PbAndroidOnSurfaceChange() {
		record("PbAndroidOnSurfaceChange");
	}

	@Implementation
	protected void quitAndWait() {
		record("quitAndWait");
	}

	@Implementation
	protected void setWindowSize(int width, int height, int initWidth, int initHeight) {
		record("setWindowSize", width, height, initWidth, initHeight);
	}

	@Implementation
	protected void cleanup() {
		record("cleanup");
	}

	@Implementation
	protected boolean keyEvent(int action, int keyCode, int keyChar, KeyEvent keyEvent) {
		record("keyEvent", action, keyCode, keyChar);
		return true;
	}

	@Implementation
	protected boolean multiTouchEvent(int action, int x, int y, int index, MotionEvent event) {
		record("multiTouchEvent", action, x, y, index);
		return true;
	}

	@Implementation
	protected boolean touchEvent(int action, int x, int y, MotionEvent event) {
		record("touchEvent", action, x, y);
		return true;
	}

	@Implementation
	protected boolean accelerometerEvent(float x, float y, float z) {
		record("accelerometerEvent", x, y, z);
		return true;
	}

	@Implements(className = "com.belrilor.android.PbAudio")
	public static class AudioFunctions {

		@RealObject
		private PbAudio pbAudio;

		@Implementation
		protected void bindAudioFunctions() {
			record("bindAudioFunctions");
			audio = pbAudio;
		}
	}
}
