/*
 * Declares conversion between Jackson JSON trees, strings, byte arrays, input streams and typed
 * objects; the getObjectFrom methods take a target class but return a plain Object that callers
 * must cast.
 */
package com.welvatix.resources.datatype;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface ObjectParser {

	public JsonNode parse(File f) throws IOException;

	public String getStringFromObject(Object obj, Class<?> classType);

	public byte[] getByteArrayFromMessageObject(Object message);

	public <T> Object getObjectFromString(byte[] Message, Class<T> classType);

	public <T> Object getObjectFromString(String Message, Class<T> classType);

	public <T> Object getObjectFromInputStream(InputStream inputStream,
			Class<T> classType);
}
