/*
 * Runs the example game under Robolectric, with the test firing the game's registered
 * surface-holder callbacks by hand in place of the window system. Each test checks what reached
 * the engine through EngineStub.calls. newProcess clears the stubs' shared statics and
 * PbActivity's static audio, then builds an activity without running its lifecycle, so a test can
 * set fields such as multiTouch or fixedWidth before starting it. start and startReady clear the
 * call list, so the assertions that follow see only later calls. Window sizes come from EGLImpl's
 * fixed 800 x 480 screen.
 */
package com.belrilor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.opengl.EGL14;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.belrilor.example.ExampleGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * The example game started as Android starts it, with the test playing the window system's part
 * through the surface holder's callbacks and the engine stand-in recording what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {

	private ActivityController<ExampleGame> controller;
	private ExampleGame game;
	/**
	 * The view's fake holder, passed to each callback; fixedWidthOnlyShrinksTheSurface swaps it
	 * for a recording proxy.
	 */
	private SurfaceHolder holder;

	@Before
	public void newProcess() throws Exception {
		// Stub statics persist between tests in one run, so the call list, failInit, audio and the
		// last track and samples are cleared before each test.
		EngineStub.reset();
		AudioOutputStub.lastTrack = null;
		AudioOutputStub.lastSamples = null;
		// One PbAudio per process: each test is a new process, so its audio is bound to its game.
		Field audio = PbActivity.class.getDeclaredField("audio");
		audio.setAccessible(true);
		audio.set(null, null);
		newGame();
	}

	private void newGame() {
		// buildActivity creates the activity without calling onCreate, so tests can set fields
		// like useGles2 or sensorsEnabled before start calls setup.
		controller = Robolectric.buildActivity(ExampleGame.class);
		game = controller.get();
	}

	/** Starts the game and clears what the engine received so far. */
	private void start() {
		// setup runs create, start, postCreate, resume and visible in turn.
		controller.setup();
		// The view's shadow gives a fake holder, which is where the game registers its callbacks.
		holder = shadowOf(game.view).getFakeSurfaceHolder();
		// Drops bindAudioFunctions, which setup alone records, as
		// startShowsTheGameViewInLandscapeWithMusicVolume shows.
		EngineStub.calls.clear();
	}

	private Set<SurfaceHolder.Callback> callbacks() {
		return shadowOf(game.view).getFakeSurfaceHolder().getCallbacks();
	}

	/**
	 * Each helper re-reads the registered callbacks and calls every one with the current holder.
	 */
	private void surfaceCreated() {
		for (SurfaceHolder.Callback callback : callbacks())
			callback.surfaceCreated(holder);
	}

	private void surfaceChanged(int width, int height) {
		for (SurfaceHolder.Callback callback : callbacks())
			callback.surfaceChanged(holder, PixelFormat.RGB_565, width, height);
	}

	private void surfaceDestroyed() {
		for (SurfaceHolder.Callback callback : callbacks())
			callback.surfaceDestroyed(holder);
	}

	/** Starts the game and gives it a surface, so the engine is ready. */
	private void startReady() {
		start();
		surfaceCreated();
		// Drops init and the first setWindowSize, so tests see only their own calls.
		EngineStub.calls.clear();
	}

	@Test
	public void startShowsTheGameViewInLandscapeWithMusicVolume() {
		controller.setup();

		assertSame(game.view, shadowOf(game).getContentView());
		assertEquals(AudioManager.STREAM_MUSIC, game.getVolumeControlStream());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		// No init yet: until a surface exists the engine only gets the audio binding.
		assertEquals(List.of("bindAudioFunctions"), EngineStub.calls);
	}

	@Test
	public void surfaceInitialisesTheEngineOnceAndResumesItOnANewSurface() {
		start();
		surfaceCreated();
		assertTrue(game.ready);
		// Both size pairs come from EGLImpl's fixed 800 x 480 surface, given once as the current
		// size and once as the initial size.
		assertEquals(List.of("init", "setWindowSize 800 480 800 480"), EngineStub.calls);

		surfaceChanged(1024, 600);
		// Only the current size follows the change; the initial 800 x 480 pair stays.
		assertEquals("setWindowSize 1024 600 800 480", EngineStub.calls.get(2));

		// Destroying records nothing; the next surface resumes the engine instead of running init
		// again, then reports the 800 x 480 size anew.
		surfaceDestroyed();
		surfaceCreated();
		assertEquals(List.of("init", "setWindowSize 800 480 800 480", "setWindowSize 1024 600 800 480",
				"PbAndroidOnResume", "setWindowSize 800 480 800 480"), EngineStub.calls);
	}

	@Test
	public void failingInitShowsADialogWhoseOkFinishes() {
		EngineStub.failInit = true;
		start();
		surfaceCreated();
		assertFalse(game.ready);
		// init failed, so no setWindowSize follows it.
		assertEquals(List.of("init"), EngineStub.calls);

		// The main looper is idled so that queued main-thread work runs before the dialog is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Application initialization failed. The application will exit.", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());

		// A later surface does not try init again.
		surfaceDestroyed();
		surfaceCreated();
		assertEquals(List.of("init"), EngineStub.calls);
	}

	/**
	 * Reads one attribute of a context from the EGL singleton; EGLImpl answers only config ID and
	 * client version, so any other attribute fails the assertTrue.
	 */
	private static int contextAttrib(EGLContext context, int attribute) {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		int[] value = new int[1];
		assertTrue(egl.eglQueryContext(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), context, attribute, value));
		return value[0];
	}

	@Test
	public void nearestEglConfigWins() {
		startReady();
		// Config 2 is 565 with depth 16, config 3 is 565 with depth 24 (the only 565 one for ES2).
		assertEquals(2, contextAttrib(game.eglContext, EGL10.EGL_CONFIG_ID));
		// Config 1 comes first in the table but is passed over for the 565 one, and since no
		// client version was requested the stub gives 1.
		assertEquals(1, contextAttrib(game.eglContext, EGL14.EGL_CONTEXT_CLIENT_VERSION));

		// A second activity in the same test; useGles2 is set before startReady so that its EGL
		// setup asks for ES2.
		newGame();
		game.useGles2 = true;
		startReady();
		assertEquals(3, contextAttrib(game.eglContext, EGL10.EGL_CONFIG_ID));
		assertEquals(2, contextAttrib(game.eglContext, EGL14.EGL_CONTEXT_CLIENT_VERSION));
	}

	@Test
	public void noFittingEglConfigReportsFailure() throws Exception {
		// deviceConfigs is replaced by an empty table so that eglChooseConfig finds nothing;
		// getEGL gives one shared EGLImpl, so finally restores the table for later tests.
		EGL10 egl = (EGL10) EGLContext.getEGL();
		Field configs = egl.getClass().getDeclaredField("deviceConfigs");
		configs.setAccessible(true);
		Object offered = configs.get(egl);
		configs.set(egl, new int[0][]);
		try {
			start();
			surfaceCreated();
		} finally {
			configs.set(egl, offered);
		}
		assertNull(game.eglContext);
		// Without a config there is no init and no engine call at all.
		assertEquals(List.of(), EngineStub.calls);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("EGL Initialization failed, the application will exit.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void fixedWidthOnlyShrinksTheSurface() {
		List<String> sizes = new ArrayList<>();
		game.fixedWidth = 640;
		game.fixedHeight = 384;
		start();
		// The proxy records every holder call with its first two arguments, showing all that the
		// game asks of the holder.
		holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> {
					sizes.add(method.getName() + " " + args[0] + " " + args[1]);
					return null;
				});
		surfaceCreated();
		surfaceDestroyed();
		// 1024 is wider than the 800 x 480 stub screen, so the second surface gets no
		// setFixedSize.
		game.fixedWidth = 1024;
		surfaceCreated();

		// 640 x 384 fits inside 800 x 480, so only the first surface is shrunk, and no other
		// holder method was called.
		assertEquals(List.of("setFixedSize 640 384"), sizes);
	}

	@Test
	public void glCallsNeedASurface() {
		start();
		// Before any surface exists there is nothing to make current.
		assertFalse(game.makeCurrent());
		surfaceCreated();
		assertTrue(game.makeCurrent());
		assertTrue(game.swapBuffers());
		assertTrue(game.unMakeCurrent());

		surfaceDestroyed();
		// After the surface is gone, both calls fail again.
		assertFalse(game.makeCurrent());
		assertFalse(game.swapBuffers());
	}

	@Test
	public void lifecycleReachesTheReadyEngine() {
		startReady();
		controller.pause().stop();
		controller.restart();
		controller.start().resume();
		game.onWindowFocusChanged(true);
		game.view.onWindowFocusChanged(false);
		controller.pause().stop().destroy();

		// Each lifecycle step maps to one engine call, a setWindowSize with the stub's size comes
		// before each focus report, and destroy ends with quitAndWait and then cleanup.
		assertEquals(List.of("PbAndroidOnPause", "PbAndroidOnStop", "PbAndroidOnRestart",
				"setWindowSize 800 480 800 480", "PbAndroidOnFocusChange true", "setWindowSize 800 480 800 480",
				"PbAndroidOnFocusChange false", "PbAndroidOnPause", "PbAndroidOnStop", "quitAndWait", "cleanup"),
				EngineStub.calls);
	}

	@Test
	public void nothingReachesTheEngineBeforeItIsReady() {
		start();
		controller.pause().stop().restart();
		controller.start().resume();
		game.onWindowFocusChanged(true);
		game.view.onWindowFocusChanged(true);
		// While the engine is not ready, key and touch events are not consumed: both calls return
		// false.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
		controller.pause().stop().destroy();

		assertEquals(List.of(), EngineStub.calls);
	}

	@Test
	public void keysReachTheEngineAndVolumeKeysTheSystem() {
		startReady();
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		// The volume key still reaches the engine, but onKeyDown returns false so that Android
		// handles it.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// Each entry is action, key code and character: 0 and 1 for down and up, 29 for A with
		// character 97, and 24 for volume up with character 0.
		assertEquals(List.of("keyEvent 0 29 97", "keyEvent 1 29 97", "keyEvent 0 24 0"), EngineStub.calls);
	}

	private static MotionEvent twoPointers(int action) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// The pointer ids 7 and 9 differ from indexes 0 and 1, so the calls show which of the
			// two the game reports; the points are (10, 20) and (30, 40).
			properties[i].id = 7 + 2 * i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 + 20 * i;
			coords[i].y = 20 + 20 * i;
		}
		// Two pointers, no meta or button state, precision 1 on both axes, and zero for device,
		// edge flags, source and flags.
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchReachesTheEngine() {
		startReady();
		assertTrue(game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
		assertEquals(List.of("touchEvent 0 10 20"), EngineStub.calls);
	}

	@Test
	public void multiTouchReportsEveryMovedPointerAndTheOneGoingDown() {
		game.multiTouch = true;
		startReady();
		assertTrue(game.onTouchEvent(twoPointers(MotionEvent.ACTION_MOVE)));
		// Action 5, pointer down, with index 1 shifted into the action bits: 5 | 256 = 261.
		assertTrue(game.onTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT))));

		// A move reports every pointer with action 2; a pointer going down reports only itself,
		// index 1, and the last number holds its id 9.
		assertEquals(List.of("multiTouchEvent 2 10 20 7", "multiTouchEvent 2 30 40 9", "multiTouchEvent 5 30 40 9"),
				EngineStub.calls);
	}

	@Test
	public void configurationChangeKeepsLandscape() {
		start();
		// The test asks for portrait and hands in a portrait configuration, so the game has to
		// restore landscape itself.
		game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Configuration portrait = new Configuration(game.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		portrait.screenWidthDp = 480;
		portrait.screenHeightDp = 800;
		controller.configurationChange(portrait);

		// The same instance means the activity handled the change itself instead of being
		// recreated.
		assertSame(game, controller.get());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
	}

	@Test
	public void engineStreamPlaysThroughA16BitTrack() {
		start();
		PbAudio audio = EngineStub.audio;
		assertEquals(2048, audio.initAudio(44100, 2, 2, 2048));
		// A second initAudio before deinitAudio still answers 2048 and keeps the first track's
		// format, as the asserts below show.
		assertEquals(2048, audio.initAudio(22050, 1, 1, 512));
		short[] buffer = new short[4096];
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = (short) i;

		// Only the first 2048 of the 4096 samples are written, and the stub receives exactly
		// those.
		assertEquals(2048, audio.writeBuffer(buffer));
		AudioTrack track = AudioOutputStub.lastTrack;
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, track.getAudioFormat());
		assertEquals(2, track.getChannelCount());
		assertEquals(44100, track.getSampleRate());
		assertArrayEquals(Arrays.copyOf(buffer, 2048), AudioOutputStub.lastSamples);

		controller.pause();
		AudioOutputStub.lastSamples = null;
		// While the activity is paused, writeBuffer writes nothing and returns 0.
		assertEquals(0, audio.writeBuffer(buffer));
		assertNull(AudioOutputStub.lastSamples);

		controller.resume();
		audio.deinitAudio();
		// After deinitAudio the 22050, 1, 1, 512 request takes effect and gives a new mono 8-bit
		// track.
		assertEquals(512, audio.initAudio(22050, 1, 1, 512));
		assertEquals(512, audio.writeBuffer(buffer));
		assertNotSame(track, AudioOutputStub.lastTrack);
		assertEquals(AudioFormat.ENCODING_PCM_8BIT, AudioOutputStub.lastTrack.getAudioFormat());
		assertEquals(1, AudioOutputStub.lastTrack.getChannelCount());
	}

	@Test
	public void musicLoopsFromTheAssetsAndFollowsTheActivity() {
		List<MediaPlayer> players = new ArrayList<>();
		// Each source reports 1000 ms and prepares without delay; the create listener collects
		// every MediaPlayer the game makes, in order.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		start();
		PbAudio audio = EngineStub.audio;

		audio.loadMusic("music.wav", 0.5f);
		ShadowMediaPlayer music = shadowOf(players.get(0));
		assertEquals(ShadowMediaPlayer.State.PREPARED, music.getState());
		assertTrue(players.get(0).isLooping());
		assertEquals(0.5f, music.getLeftVolume(), 0);
		assertEquals(0.5f, music.getRightVolume(), 0);

		audio.playMusic();
		assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
		// Pausing pauses the music even after focus comes back; resuming with focus starts it
		// again.
		controller.pause();
		game.onWindowFocusChanged(true);
		assertEquals(ShadowMediaPlayer.State.PAUSED, music.getState());
		controller.resume();
		game.onWindowFocusChanged(true);
		assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
		audio.stopMusic();
		// stopMusic releases the player, which leaves it in END.
		assertEquals(ShadowMediaPlayer.State.END, music.getState());

		audio.loadMusic("music.wav", 1);
		audio.playMusic();
		controller.pause().stop().destroy();
		// The second load makes a second player, and destroying the activity releases it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	/**
	 * Passes as long as loading a missing asset lets no exception out of loadMusic.
	 */
	@Test
	public void missingMusicIsCaught() {
		start();
		EngineStub.audio.loadMusic("no-such-music.ogg", 1);
	}

	@Test
	public void accelerometerReachesTheEngineWhileResumed() {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before start, so the game can find it when it registers.
		shadowOf(sensors).addSensor(accelerometer);
		game.sensorsEnabled = true;
		start();

		assertTrue(shadowOf(sensors).hasListener(game, accelerometer));
		// This reading is sent before a surface exists, so it does not reach the engine.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 4, 5, 6 }).build());
		surfaceCreated();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
		assertEquals(List.of("init", "setWindowSize 800 480 800 480", "accelerometerEvent 1.0 2.0 3.0"), EngineStub.calls);

		controller.pause().stop();
		// Stopping unregisters the game from every sensor.
		assertFalse(shadowOf(sensors).hasListener(game));
	}

	@Test
	public void sensorsLeftOffRegisterNothing() {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		// The accelerometer exists, but sensorsEnabled stays false, so no listener is registered.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		start();
		assertFalse(shadowOf(sensors).hasListener(game));
	}
}
