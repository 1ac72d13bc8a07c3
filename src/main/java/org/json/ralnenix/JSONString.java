package org.json.ralnenix;

/**
 * The <code>JSONString</code> interface allows a <code>toJSONString()</code>
 * method so that a class can change the behavior of
 * <code>JSONObject.toString()</code>, <code>JSONArray.toString()</code>,
 * <code>JSONWriter.value(</code>Object<code>)</code>, and
 * <code>JSONTokener.nextValue()</code>. This interface does not modify the
 * <code>java.lang.Object.toString()</code> method, so that
 * <code>Object.toString()</code> may continue to provide a localized
 * interpretation of an object.
 */
public interface JSONString {
	/**
	 * The <code>toJSONString</code> method allows a class to produce its own
	 * JSON serialization.
	 * 
	 * @return A strictly syntactically correct JSON text.
	 */
	public String toJSONString();
}
