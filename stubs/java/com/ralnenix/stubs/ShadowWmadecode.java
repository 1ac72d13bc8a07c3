/*
 * Stand-in for the native WMA decoder library WmaDecode, which cannot be had: a Robolectric
 * shadow of Wmadecode for the stand-ins' own format. The header is a WAV header; a packet is the
 * 0x82 marker followed by PCM, which "decodes" to that PCM.
 */
package com.ralnenix.stubs;

import com.jalvibex.audiotrack.Wmadecode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Wmadecode.class)
public class ShadowWmadecode {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int native_Intialize(byte[] p, int len, int[] sampleRate, int[] numOfChannels) {
        if (!Wav.isHeader(p))
            return -1;
        sampleRate[0] = Wav.sampleRate(p);
        numOfChannels[0] = Wav.channels(p);
        return 0;
    }

    @Implementation
    protected int native_Decode(byte[] src, int inLenUsed, int isVbr, byte[] dst, int[] info) {
        int pcm = Math.min(src.length - 1, dst.length);
        System.arraycopy(src, 1, dst, 0, pcm);
        info[0] = pcm;
        return 1;
    }

    @Implementation
    protected void native_Destroy() {
    }
}
