/*
 * Stand-in for the native decoder library MacDecode, which cannot be had: a Robolectric shadow of
 * MP3 for the stand-ins' own format. GetInfo reads the WAV header; Decoding hands back the PCM of
 * a frame, skipping the header in the first one.
 */
package com.ralnenix.stubs;

import com.ralnenix.mp3.MP3;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MP3.class)
public class ShadowMP3 {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int Intialize(int format, byte[] pBuffer) {
        return 0;
    }

    @Implementation
    protected int GetInfo(byte[] pBuffer, int iLength, int bufferSize, int[] pArray) {
        if (!Wav.isHeader(pBuffer))
            return -1;
        pArray[0] = Wav.byteRate(pBuffer);
        pArray[1] = Wav.channels(pBuffer);
        pArray[2] = Wav.sampleRate(pBuffer);
        return ShadowNetWorkEngine.HEADER;
    }

    @Implementation
    protected int Decoding(byte[] pInBuffer, int iSize, byte[] outBuffer, int[] outArray, int length) {
        int from = Wav.isHeader(pInBuffer) ? ShadowNetWorkEngine.HEADER : 0;
        int pcm = Math.min(iSize - from, outBuffer.length);
        System.arraycopy(pInBuffer, from, outBuffer, 0, pcm);
        outArray[0] = pcm;
        return 0;
    }

    @Implementation
    protected void Destroy() {
    }
}
