/*
 * Stand-in for the native stream library test-libstl, which cannot be had: a Robolectric shadow
 * of NetWorkEngine that reads the stream of this project's own stand-in format (a WAV header,
 * then PCM) from its URL on its own thread and calls back as the library does: the header, then
 * packets of constant size whose first byte is 0x82 (type 3: MP3-path frames instead).
 */
package com.ralnenix.stubs;

import com.ralnenix.radio.protocol.NetWorkEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@Implements(NetWorkEngine.class)
public class ShadowNetWorkEngine {
    /** PCM bytes in one packet of the WMA path; a packet is the 0x82 marker and then the PCM. */
    public static final int PCM_PER_PACKET = 4000;
    /** The MP3 path copies every frame into a buffer of this size and decodes all of it. */
    public static final int MP3_FRAME = 3880;
    public static final int HEADER = 44;

    @RealObject
    private NetWorkEngine real;

    /** The stream being read; a stopped or replaced stream's thread ends at its next read. */
    private volatile Object current;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static NetWorkEngine create() {
        return new NetWorkEngine();
    }

    @Implementation
    protected void start(final String url, final int type) {
        final Object token = new Object();
        current = token;
        new Thread("stream " + url) {
            public void run() {
                read(url, type, token);
            }
        }.start();
    }

    @Implementation
    protected void stop() {
        current = null;
    }

    private void read(String url, int type, Object token) {
        try (InputStream in = new URL(url).openStream()) {
            DataInputStream data = new DataInputStream(in);
            byte[] header = new byte[HEADER];
            data.readFully(header);
            if (type == 3) {
                byte[] frame = new byte[MP3_FRAME];
                System.arraycopy(header, 0, frame, 0, HEADER);
                data.readFully(frame, HEADER, MP3_FRAME - HEADER);
                while (current == token) {
                    real.callBackFlvFrame(frame.clone(), MP3_FRAME);
                    data.readFully(frame);
                }
            } else {
                real.callBackHeader(header, HEADER, Wav.channels(header), Wav.sampleRate(header), Wav.byteRate(header));
                byte[] packet = new byte[PCM_PER_PACKET + 1];
                packet[0] = (byte) 0x82;
                while (current == token) {
                    data.readFully(packet, 1, PCM_PER_PACKET);
                    if (current == token)
                        real.callBackFrame(packet.clone(), packet.length);
                }
            }
        } catch (IOException e) {
            if (current == token)
                real.callBackState(2);
        }
    }
}
