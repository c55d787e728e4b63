/*
 * Hosts a native engine in an Android activity. It builds the OpenGL ES context and window surface
 * with EGL, forwards lifecycle, focus, key, touch and accelerometer events to native methods, and
 * keeps the native window size in step with the surface. setupView must run after onCreate; it
 * creates the shared PbAudio, the GameSurfaceView and its surface callback. On the first surface,
 * that callback sets up EGL, attaches a window surface and calls init(); later surfaces resume the
 * engine instead. Most native calls are made only while ready is true, and the paused and
 * surface-size fields are shared by the lifecycle callbacks, the surface callback and the nested
 * view. Teardown runs from onDestroy through cleanup and destroyEgl.
 */
package com.belrilor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.EGL14;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL11;

public abstract class PbActivity extends Activity implements SensorEventListener {

	// Not defined in EGL10
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	/**
	 * Static, so one PbAudio is shared by every instance of this activity; setupView creates it
	 * only when none exists yet, and onDestroy stops its music.
	 */
	private static PbAudio audio = null;

	/**
	 * Created in onCreate, so it belongs to the thread running onCreate; PbAudio receives it, and
	 * the failure dialogs in surfaceCreated are posted through it.
	 */
	protected Handler handler = null;
	protected boolean multiTouch = false;
	protected boolean paused = false;
	protected boolean ready = false;
	private SensorManager sensorManager = null;

	/**
	 * Must be set before onCreate runs, since that is the only place the SensorManager is
	 * obtained; without it onResume registers no accelerometer listener.
	 */
	protected boolean sensorsEnabled = false;

	/**
	 * Size of the first window surface, kept afterwards and passed alongside the current size on
	 * every setWindowSize call.
	 */
	protected int initWidth = 0, initHeight = 0;
	protected boolean useGles2 = false;
	/**
	 * Applied only when the created surface is wider than fixedWidth, so a narrower surface keeps
	 * its own size.
	 */
	protected int fixedWidth = 0, fixedHeight = 0; //Force the surface size to a specific resolution

	private int sensorDelay = SensorManager.SENSOR_DELAY_GAME;

	// Get a reference to an EGL object that we can use later
	// on to find out if we have a valid EGL context and surface.
	private EGL10 egl = null;
	
	//EGL stuff
	protected EGLContext eglContext = null;
	private EGLConfig eglConfig = null;
	private EGLDisplay eglDisplay = null;
	private EGLSurface eglSurface = null;
	private GL11 gl = null;
	protected GameSurfaceView view = null;

	//EGL Params
	private int blueSize = 5;
	/**
	 * Extra config attributes as EGL_NONE-terminated key/value pairs; initEgl appends the
	 * renderable type and the size targets below, but only the pairs present before that are
	 * tested against each candidate config.
	 */
	private int[] configAttribs = null;
	private int[] contextAttribs = null;
	/**
	 * These sizes are targets, not minimums: initEgl ranks candidate configs by their distance
	 * from them.
	 */
	private int depthSize = 16;
	private int greenSize = 6;
	/**
	 * Last known surface size, written by createWindowSurface and surfaceChanged and sent to
	 * setWindowSize.
	 */
	int surfaceHeight = 0;
	int surfaceWidth = 0;
	private int redSize = 5;
	private int alphaSize = 0;
	private int stencilSize = 0;

	/**
	 * Releases the surface, unbinds the context from the current thread before destroying it, then
	 * terminates the display; clearing the fields makes the next surfaceCreated run initEgl again.
	 */
	private synchronized void destroyEgl() {

		destroySurface();

		if (eglDisplay != null)
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

		if (eglContext != null)
			egl.eglDestroyContext(eglDisplay, eglContext);

		if (eglDisplay != null)
			egl.eglTerminate(eglDisplay);

		eglDisplay = null;
		eglContext = null;
		eglSurface = null;
	}

	/**
	 * cleanup runs only if surfaceCreated has already called init(), and it runs before the EGL
	 * context is destroyed.
	 */
	private synchronized void shutdown() {
		if (initDone)
			cleanup();
		destroyEgl();
	}

	//Native Functions
	public native void PbAndroidOnFocusChange(boolean hasFocus);
	public native void PbAndroidOnPause();
	public native void PbAndroidOnRestart();
	public native void PbAndroidOnResume();
	public native void PbAndroidOnStop();
	public native void PbAndroidOnSurfaceChange();
	
	/**
	 * Creates the EGL window surface for the holder and reads its size back; requires initEgl to
	 * have set eglDisplay and eglConfig.
	 */
	protected final synchronized boolean createWindowSurface(SurfaceHolder holder) {
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
		System.out.println("eglSurface: " + eglSurface + ", err: " + egl.eglGetError());

		int[] value = new int[1];

		egl.eglQuerySurface(eglDisplay, eglSurface, EGL10.EGL_WIDTH, value);
		surfaceWidth = value[0];

		egl.eglQuerySurface(eglDisplay, eglSurface, EGL10.EGL_HEIGHT, value);
		surfaceHeight = value[0];
		// Only the first surface sets the init size; later surfaces leave it unchanged.
		if (initWidth == 0){
			initWidth = surfaceWidth;
			initHeight = surfaceHeight;
		}
		
		// We'll force the surface to a specific resolution if needed
		//This need to be called here since we do not have the exact surface size until it's created
		if (fixedWidth > 0) {
			// Example: with fixedWidth 1280 and a 1920-wide surface, the holder is asked for 1280
			// x fixedHeight; a surface 1280 or narrower is left alone.
			if(surfaceWidth > fixedWidth)
				holder.setFixedSize(fixedWidth, fixedHeight);
		}

		return true;
	}
	
	@Override
	public synchronized void onConfigurationChanged(Configuration configuration)
	{
		super.onConfigurationChanged(configuration);

        // Landscape is requested again after every configuration change, as setupView and
        // createWindowSurface also do.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}	

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();

		// Create the SensorManager only when sensors are enabled.
		if (sensorsEnabled)
			if (sensorManager == null)
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	/**
	 * The engine's thread is stopped first (quitAndWait runs only if the engine is ready), then
	 * native and EGL teardown, then the music stops.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (true == ready)
			quitAndWait();

		shutdown();

		if (null != audio) {
			audio.stopMusic();
		}
	}

	@Override
	public synchronized boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		
		boolean result = false;
		
		if (true == ready)
			result = keyEvent(keyEvent.getAction(), keyCode, keyEvent.getUnicodeChar(), keyEvent);
		
		// Volume keys always go on to the superclass even when the engine consumed them, so the
		// system still changes the volume; any other key the engine handled stops here.
		if (result && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP))
			return result;
		else
			return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public synchronized boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		boolean result = false;
		
		if (true == ready)
			result = keyEvent(keyEvent.getAction(), keyCode, keyEvent.getUnicodeChar(), keyEvent);
		
		if (!result)
			return super.onKeyUp(keyCode, keyEvent);

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Audio is paused before the engine is told. paused is set last, and onResume uses it to
		// tell a return from onPause apart from a first start.
		if (null != audio)
			audio.pauseAudio();

		if (true == ready) {
			PbAndroidOnPause();
		}
		
		paused = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (true == ready)
			PbAndroidOnRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Register the sensors.
		if (sensorManager != null)
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorDelay);
		
		// The window size is re-sent only when returning from onPause; on a first start paused is
		// false and the surface callbacks send it instead.
		if (paused)
			if (true == ready)
				setWindowSize(surfaceWidth, surfaceHeight, initWidth, initHeight);
		
		paused = false;
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		// values[0], values[1] and values[2] are the accelerometer's x, y and z axes.
		if (true == ready && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			accelerometerEvent(event.values[0], event.values[1], event.values[2]);
		}
	}

	@Override
	protected void onStop(){
		super.onStop();

		// Stop the sensors here.
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
		
		if (true == ready)
			PbAndroidOnStop();
	}

	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {

		// The engine only sees events that the Activity's default handling left unprocessed.
		boolean processed = super.onTouchEvent(event);

		if (!processed) {
			if (multiTouch) {

				// A move event carries every active pointer, so each one is sent in turn;
				// processed keeps only the result for the last pointer.
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					for (int i = 0; i < event.getPointerCount(); i++) {
						int id = event.getPointerId(i);
						int x = (int)event.getX(i);
						int y = (int)event.getY(i);
						if (true == ready)
							processed = multiTouchEvent(event.getAction() & MotionEvent.ACTION_MASK, x, y, id, event);
					}
				}else{
					// Other actions encode the pointer index in their upper bits. Example:
					// ACTION_POINTER_DOWN for the second finger is 0x0105, giving index 1 and
					// masked action 5.
					int index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
					int id = event.getPointerId(index);
					int x = (int)event.getX(index);
					int y = (int)event.getY(index);
					if (true == ready)
						processed = multiTouchEvent(event.getAction() & MotionEvent.ACTION_MASK, x, y, id, event);				
				}

			}
			else if (true == ready)
				processed = touchEvent(event.getAction(), (int)event.getX(), (int)event.getY(), event);
		}

		return processed;
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		
		if (true == ready)
			PbAndroidOnFocusChange(focused);
		
		// Focus that arrives after onResume finds paused already false, so this is where audio
		// resumes; while paused, gaining focus changes nothing.
		if (true == focused) {
			if (paused == false) {
				if (null != audio)
					audio.resumeAudio();
				
				if (true == ready)
					setWindowSize(surfaceWidth, surfaceHeight, initWidth, initHeight);
			}
		}

		super.onWindowFocusChanged(focused);
	}
	
	public native void quitAndWait();
	
	public native void setWindowSize(int width, int height, int initWidth, int initHeight);

	public native void cleanup();

	/**
	 * Detaches the surface but keeps the context current, then destroys the surface; with no
	 * surface it makes no EGL call and only clears the field.
	 */
	protected final synchronized void destroySurface() {

		if (eglDisplay != null && eglSurface != null)
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, eglContext);

		if (eglSurface != null)
			egl.eglDestroySurface(eglDisplay, eglSurface);

		eglSurface = null;
	}

	public native boolean init();

	public native boolean keyEvent(int action, int keyCode, int keyChar, KeyEvent keyEvent);

	/**
	 * Fails without calling EGL if the context or the surface is missing, as between
	 * surfaceDestroyed and the next surfaceCreated.
	 */
	public synchronized boolean makeCurrent() {
		if (eglContext == null)
			return false;

		if (eglSurface == null)
			return false;

		return egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
	}

	public native boolean multiTouchEvent(int action, int x, int y, int index, MotionEvent event);

	/**
	 * Repeats the activity's focus handling for focus changes delivered to the view itself,
	 * reading and using the outer activity's state.
	 */
	public final class GameSurfaceView extends SurfaceView {


		public GameSurfaceView(Context context) {
			super(context);
		}

		@Override
		public final void onWindowFocusChanged(boolean focused) {
			if (true == ready)
				PbAndroidOnFocusChange(focused);
			
			if (true == focused) {
				if (paused == false) {
					if (null != audio)
						audio.resumeAudio();
					if (true == ready)
						setWindowSize(surfaceWidth, surfaceHeight, initWidth, initHeight);
				}
			}

			super.onWindowFocusChanged(focused);
		}
	}

	@Override
	public synchronized void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	boolean initDone = false;

	public native boolean accelerometerEvent(float x, float y, float z);

	/**
	 * Must run after onCreate, because PbAudio and the failure dialogs use handler. setContentView
	 * goes through runOnUiThread, which runs it at once on the UI thread and posts it otherwise.
	 */
	protected final synchronized void setupView() {
		if (null == audio)
			audio = new PbAudio(this, handler);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		view = new GameSurfaceView(this);

		SurfaceHolder holder = view.getHolder();

		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);

		final PbActivity activity = this;

		holder.addCallback(new SurfaceHolder.Callback () {

			@Override
			public final synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				
				// The size is recorded even before the engine is ready, so later setWindowSize
				// calls use it.
				System.out.println("Surface Changed - "+width+", "+height+" @ "+format);
				surfaceWidth = width;
				surfaceHeight = height;

				if (true == ready)
				{
					setWindowSize(surfaceWidth, surfaceHeight, initWidth, initHeight);
				}
				
			}

			@Override
			public final synchronized void surfaceCreated(SurfaceHolder holder) {
				
				//we need to create the EGLcontext as well as the window surface
				boolean ok = true;
				
				// The context survives surfaceDestroyed, so EGL is set up only for the first
				// surface or after destroyEgl has cleared the context.
				if (eglContext == null) {
					ok = initEgl();
				}

				if (ok) ok = createWindowSurface(holder);
				
				if (ok) {
					// Later surfaces resume the engine. The first calls init() once, and initDone
					// is set even when init fails, so init is not called again.
					if (true == initDone) {
						if (true == ready)
						{
							PbAndroidOnResume();
							setWindowSize(surfaceWidth, surfaceHeight, initWidth, initHeight);
						}
					} else {
						if (!init()) {
							// The dialog is posted through the handler instead of being shown
							// here; its only button finishes the activity, and it cannot be
							// cancelled.
							handler.post(new Runnable() {
								@Override
								public final void run() {
									new AlertDialog.Builder(activity)
									.setMessage("Application initialization failed. The application will exit.")
									.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										@Override
										public final void onClick(DialogInterface dialog, int which) {	
											activity.finish();
										}
									})
									.setCancelable(false)
									.show();
								}
							});
						}
						else
							if (true == ready)
							{
								setWindowSize(surfaceWidth, surfaceHeight, initWidth, initHeight);
							}

						initDone = true;
					}
				}
				else
				{
					// Reached when initEgl or createWindowSurface returns false.
					handler.post(new Runnable() {

						@Override
						public final void run() {
							new AlertDialog.Builder(activity)
							.setMessage("EGL Initialization failed, the application will exit.")
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									activity.finish();						
									}
								})
								.setCancelable(false)
								.show();
							}
						});
											
				}
			}

			@Override
			public final synchronized void surfaceDestroyed(SurfaceHolder holder) {

				// Only the surface is destroyed; the EGL context is kept
				// so a new surface can be attached when the application resumes.
				destroySurface();
			}
		});

		runOnUiThread(new Runnable() {

			@Override
			public final void run() {
				setContentView(view);
			}
		});

		if (true == ready)
		{
			setWindowSize(surfaceWidth, surfaceHeight, initWidth, initHeight);
		}
		
		// Hardware volume keys, which onKeyDown passes on, then adjust the music stream that
		// PbAudio plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Builds the config and context attribute lists, initialises the default display, picks the
	 * closest matching config and creates the context. It returns false at any failing step, and
	 * eglContext is set only on success.
	 */
	protected final synchronized boolean initEgl() {
		
		if (configAttribs == null)
			configAttribs = new int[]{ EGL10.EGL_NONE };

		// Length of the attribute list before it is extended; bounds the fitness check below
		int len = configAttribs.length;
		// Replaces the trailing EGL_NONE with the renderable-type pair: the default {EGL_NONE}
		// becomes {EGL_RENDERABLE_TYPE, bit, EGL_NONE}, length 1+3-1 = 3.
		int[] newConfigAttribs = new int[len+3-1];

		int i;
		for (i = 0; i < len-1; i++) {
			newConfigAttribs[i] = configAttribs[i];
		}

		newConfigAttribs[i++] = EGL10.EGL_RENDERABLE_TYPE;

		if (useGles2)
			newConfigAttribs[i++] = EGL14.EGL_OPENGL_ES2_BIT;
		else
			newConfigAttribs[i++] = EGL14.EGL_OPENGL_ES_BIT;

		newConfigAttribs[i] = EGL10.EGL_NONE;

		configAttribs = newConfigAttribs;
		
		// The client version must match the renderable type chosen above: 2 for GLES2, 1
		// otherwise.
		if (useGles2)
			contextAttribs = new int[]{ EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
		else
			contextAttribs = new int[]{ EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE };
		
		if (configAttribs == null)
			configAttribs = new int[]{EGL10.EGL_NONE};

		// Appends six size pairs the same way: 12 values plus EGL_NONE replace the old terminator,
		// so the default list grows from 3 to 15 entries.
		newConfigAttribs = new int[configAttribs.length-1+13];
		
		for (i=0; i<newConfigAttribs.length-13; i++)
			newConfigAttribs[i] = configAttribs[i];

		newConfigAttribs[i++] = EGL10.EGL_RED_SIZE;
		newConfigAttribs[i++] = redSize;
		newConfigAttribs[i++] = EGL10.EGL_GREEN_SIZE;
		newConfigAttribs[i++] = greenSize;
		newConfigAttribs[i++] = EGL10.EGL_BLUE_SIZE;
		newConfigAttribs[i++] = blueSize;
		newConfigAttribs[i++] = EGL10.EGL_ALPHA_SIZE;
		newConfigAttribs[i++] = alphaSize;
		newConfigAttribs[i++] = EGL10.EGL_STENCIL_SIZE;
		newConfigAttribs[i++] = stencilSize;
		newConfigAttribs[i++] = EGL10.EGL_DEPTH_SIZE;
		newConfigAttribs[i++] = depthSize;
		newConfigAttribs[i] = EGL10.EGL_NONE;

		configAttribs = newConfigAttribs;
		
		egl = (EGL10) EGLContext.getEGL();
		
		// Clears any pending error so that the check after eglInitialize sees only errors from
		// this setup.
		egl.eglGetError();

		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		int[] version = new int[2];
		if (!egl.eglInitialize(eglDisplay, version))
			return false;

		if (egl.eglGetError() != EGL10.EGL_SUCCESS)
			return false;

		// Attempts to choose an ideal config
		EGLConfig[] configs = new EGLConfig[20];
		int[] num_config = new int[1];
		egl.eglChooseConfig(eglDisplay, configAttribs, configs, configs.length, num_config);

		int bestScore = 0x1000000;
		int[] value = new int[1];
		for (int config=0; config<num_config[0]; config++) {
			boolean fits = true;
			// Only the len-1 values from before the list was extended are tested, each as a
			// bitmask the config must fully contain; the default list has none, so every candidate
			// fits.
			for (int attrib=0; attrib<(len-1)>>1; attrib++) {
				egl.eglGetConfigAttrib(eglDisplay, configs[config], configAttribs[attrib*2], value);
				if ((value[0] & configAttribs[attrib*2+1]) != configAttribs[attrib*2+1]) {
					fits = false;
					break;
				}
			}
			if (fits) {
				int red;
				int green;
				int blue;
				int alpha;
				int depth;
				int stencil;
				egl.eglGetConfigAttrib(eglDisplay, configs[config], EGL10.EGL_RED_SIZE, value);
				red = value[0];
				egl.eglGetConfigAttrib(eglDisplay, configs[config], EGL10.EGL_GREEN_SIZE, value);
				green = value[0];
				egl.eglGetConfigAttrib(eglDisplay, configs[config], EGL10.EGL_BLUE_SIZE, value);
				blue = value[0];
				egl.eglGetConfigAttrib(eglDisplay, configs[config], EGL10.EGL_ALPHA_SIZE, value);
				alpha = value[0];
				egl.eglGetConfigAttrib(eglDisplay, configs[config], EGL10.EGL_DEPTH_SIZE, value);
				depth = value[0];
				egl.eglGetConfigAttrib(eglDisplay, configs[config], EGL10.EGL_STENCIL_SIZE, value);
				stencil = value[0];
				// Colour distance is weighted by 65536 and depth by 256, so colour dominates, then
				// depth, then stencil. Example: an RGBA 8888 config with depth 24 and stencil 8
				// scores (3+2+3+8)<<16 + 8<<8 + 8 = 1050632.
				int score = (Math.abs(red - redSize) + Math.abs(green - greenSize) + Math.abs(blue - blueSize) + Math.abs(alpha - alphaSize)) << 16;
				score += Math.abs(depth-depthSize) << 8;
				score += Math.abs(stencil-stencilSize);

				// Only a strictly lower score wins, so among equal scores the first candidate is
				// kept; a score must also be below 0x1000000, which any colour distance of 256 or
				// more exceeds.
				if (score < bestScore) {
					for (int attrib=0; attrib<(configAttribs.length-1)>>1; attrib++){
						egl.eglGetConfigAttrib(eglDisplay, configs[config], configAttribs[attrib*2], value);
					}
					eglConfig = configs[config];
					bestScore = score;
				}
			}
		}

		// eglConfig is still null if no candidate fit or scored below the starting value.
		if (eglConfig == null)
			return false;

		// A failed context comes back as EGL_NO_CONTEXT and is turned into null, so the next
		// surfaceCreated calls initEgl again.
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
		if (eglContext == EGL10.EGL_NO_CONTEXT) {
			eglContext = null;
			return false;
		}

		gl = (GL11) eglContext.getGL();

		return true;
	}
	
	/**
	 * Returns false without calling EGL while there is no window surface.
	 */
	public synchronized boolean swapBuffers() {
		// The actual swap
		if (eglSurface == null)
			return false;

		return egl.eglSwapBuffers(eglDisplay, eglSurface);
	}
	
	public native boolean touchEvent(int action, int x, int y, MotionEvent event);
	
	/**
	 * Releases the context and surfaces from the calling thread; unlike makeCurrent, it does not
	 * check for a context first.
	 */
	public synchronized boolean unMakeCurrent() {
		return egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
	}
}
