package org.json.ralnenix;

import java.io.Writer;

/**
 * Base of JSONStringer: the text goes to writer; mode is 'i' until a whole value is written,
 * then 'd' (done).
 */
public class JSONWriter {
    protected char mode;

    /**
     * Output goes to w as it is; nothing here flushes or closes it.
     */
    protected Writer writer;

    public JSONWriter(Writer w) {
        this.mode = 'i';
        this.writer = w;
    }
}
