/*
 * Wraps a native decoder from the WmaDecode library; construct it with an initial buffer, call
 * Decode for each input buffer, then call Destroy.
 */
package com.jalvibex.audiotrack;

import com.ralnenix.utils.LogInfo;

public class Wmadecode {
	static {
		System.loadLibrary("WmaDecode");
	}

	int mNativeWmadecodeInJavaObj = 0;

	public Wmadecode(byte[] p, int len, int[] sampleRate, int[] numOfChannels) {
		int resI = native_Intialize(p, len, sampleRate, numOfChannels);
		LogInfo.LogOut("native_Intialize=" + resI + "  smpRate=" + sampleRate[0] + "  numChannels=" + numOfChannels[0]);
	}

	public void Destroy() {
		native_Destroy();
	}

	private final native int native_Intialize(byte[] p, int len, int[] sampleRate, int[] numOfChannels);

	private final native int native_Decode(byte[] src, int inLenUsed, int isVbr, byte[] dst, int[] info);

	private final native void native_Destroy();

	int[] temp = new int[2];

	/**
	 * Returns the shared temp array, overwritten on each call: slot 0 goes in as src.length times
	 * 50 (100 bytes gives 5000), and slot 1 comes back as the native result.
	 */
	public int[] Decode(byte[] src, byte[] dest) {
		int leftUsed;
		int inUsed = 0;
		temp[0] = src.length * 50;
		inUsed = src.length;
		leftUsed = native_Decode(src, inUsed, 1, dest, temp);
		temp[1] = leftUsed;

		return temp;
	}

}
