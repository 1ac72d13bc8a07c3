package org.json.ralnenix;

/**
 * The JSONException is thrown by the JSON.org classes then things are amiss.
 */
public class JSONException extends Exception {
	public JSONException(String message) {
        super(message);
    }
    /**
     * Keeps the given exception as the cause.
     */
    public JSONException(Exception e) {
        super(e);
    }
}
