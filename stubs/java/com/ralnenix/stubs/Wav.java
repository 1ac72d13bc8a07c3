/*
 * Part of the native-library stand-ins: reads the canonical 44-byte WAV header that starts a
 * stream or recording in the stand-ins' own format.
 */
package com.ralnenix.stubs;

public class Wav {
    public static boolean isHeader(byte[] b) {
        return b.length >= 44 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F';
    }

    public static int channels(byte[] header) {
        return (header[22] & 0xff) | (header[23] & 0xff) << 8;
    }

    public static int sampleRate(byte[] header) {
        return int32(header, 24);
    }

    public static int byteRate(byte[] header) {
        return int32(header, 28);
    }

    private static int int32(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }
}
