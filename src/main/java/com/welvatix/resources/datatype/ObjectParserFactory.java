/*
 * Holds one lazily created JSONParser in a static field and returns it from getParser; no XML
 * parser is ever created.
 */
package com.welvatix.resources.datatype;

public class ObjectParserFactory {
	static ObjectParser xmlparser = null;
	static ObjectParser jsonparser = null;

	public static final int JSON = 0x00001;
	public static final int XML = 0x00002;

	public static ObjectParser getParser(int parserType) {
		if (parserType == JSON && jsonparser == null)
			jsonparser = new JSONParser();
		return jsonparser;
	}
}
