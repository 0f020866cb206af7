/*
 * Binds two native methods from a library loaded once, when the class initializes.
 */
package com.ralrazo.sound;

public class CRalraZoSoundCodec {
	static {
		System.loadLibrary("Infogracesound");
	}
	public native double CurrentPower();
	public native int Decode16bit(short[] shortbuffer);
}
