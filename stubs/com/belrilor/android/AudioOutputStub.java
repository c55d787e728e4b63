/*
 * Stand-in for the device's audio output: Robolectric's AudioTrack drops 16-bit writes, so this
 * shadow takes them. It keeps the track written to and the samples it took, and answers their
 * count.
 */
package com.belrilor.android;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;

@Implements(AudioTrack.class)
public class AudioOutputStub extends ShadowAudioTrack {

	/** The track of the last 16-bit write, and the samples it took. */
	public static AudioTrack lastTrack = null;
	public static short[] lastSamples = null;

	@RealObject
	private AudioTrack track;

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		lastTrack = track;
		lastSamples = Arrays.copyOfRange(data, offset, offset + size);
		return size;
	}
}
