/*
 * Drives Android audio output for the engine: a streaming AudioTrack for the sample data passed to
 * writeBuffer, and a looping MediaPlayer for one music asset at a time. The constructor calls the
 * native bindAudioFunctions. initAudio must run before writeBuffer. pauseAudio and resumeAudio act
 * on both players together and lower or raise this thread's priority, and writeBuffer reads the
 * activity's paused flag to stop feeding the track.
 */
package com.belrilor.android;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

class PbAudio extends Thread {

	private PbActivity activity;
	private Handler handler;
	private int bufferSize;
	private AudioTrack audioTrack;
	private MediaPlayer mediaPlayer;

	public PbAudio(PbActivity activity, Handler handler) {
		super("PbAudio");

		this.activity = activity;
		this.handler = handler;
		this.audioTrack = null;

		// As a daemon, this thread does not keep the process alive.
		this.setPriority(MAX_PRIORITY);
		this.setDaemon(true);

		bindAudioFunctions();
	}

	private synchronized void pauseMusic() {
		if (null != mediaPlayer)
			mediaPlayer.pause();
	}

	public native void bindAudioFunctions();

	public void deinitAudio() {
		if (null != audioTrack) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}

	/**
	 * Creates the track only on the first call; later calls ignore their arguments and return the
	 * first requested size. Example: a request for 4096 when the minimum is 8192 builds an
	 * 8192-byte track but still returns 4096.
	 */
	public int initAudio(int sampleRate, int numChannels, int bytesPerSample, int audioBufferSize) {
		if (null == audioTrack)
		{
			// Convert channels and format to the values that android uses
			int channelFormat = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			// A channel count other than 1 falls back to stereo, and a sample width other than 2
			// falls back to 8-bit.
			if (numChannels == 1)
				channelFormat = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			else
				channelFormat = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
				
			int sampleFormat = AudioFormat.ENCODING_PCM_8BIT;
			if (bytesPerSample == 2)
				sampleFormat = AudioFormat.ENCODING_PCM_16BIT;
			else
				sampleFormat = AudioFormat.ENCODING_PCM_8BIT;
		
			
			bufferSize = audioBufferSize;			
					
			// Get compatible buffer size
			int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelFormat, sampleFormat);

			// But we will need our own
			int trackBufferSize = (minBufferSize > audioBufferSize)? minBufferSize : audioBufferSize;
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelFormat, sampleFormat, trackBufferSize, AudioTrack.MODE_STREAM);
		}
		
		return bufferSize;
	}

	public synchronized void loadMusic(String path, float volume) {
		// Only one music player exists at a time; loading new music stops and releases the old
		// player first.
		if (null != mediaPlayer)
			stopMusic();

		mediaPlayer = new MediaPlayer();

		try {
			AssetFileDescriptor assetFileDescriptor = activity.getAssets().openFd(path);
			// The offset and length are passed because openFd gives a descriptor that may point
			// into a larger packed file.
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			mediaPlayer.setVolume(volume, volume);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void pauseAudio() {
		setPriority(MIN_PRIORITY);

		if (null != audioTrack)
			audioTrack.pause();

		pauseMusic();
	}

	public synchronized void playMusic() {
		if (null != mediaPlayer)
			mediaPlayer.start();
	}

	public void resumeAudio() {
		setPriority(MAX_PRIORITY);

		if (null != audioTrack)
			audioTrack.play();

		playMusic();
	}

	public synchronized void stopMusic() {
		if (null != mediaPlayer) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Writes bufferSize shorts from the start of buffer, so the buffer must hold at least that
	 * many, and initAudio must already have created the track. While the activity is paused, it
	 * sleeps 200 ms and reports 0 written.
	 */
	public synchronized int writeBuffer(short[] buffer) {
		
		// While paused, sleep instead of writing to the track
		if (activity.paused){
			try {
				sleep(200);
			} catch (java.lang.InterruptedException e) {}
			return 0;
		}
				
		return audioTrack.write(buffer, 0, bufferSize);
	}
}
