package com.welvatix.resources.datatype;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Jackson parser. Unknown JSON fields are ignored; the object conversions log a failure and
 * return null.
 */
public class JSONParser implements ObjectParser {

	private static final String TAG = "JSONParser";

	/**
	 * Built once per parser and reused for every call. Keys with no matching field are skipped
	 * instead of failing the read.
	 */
	private final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@Override
	public JsonNode parse(File f) throws IOException {
		// Unlike the other methods, this one throws on a read or parse error instead of returning
		// null.
		return mapper.readTree(f);
	}

	@Override
	public String getStringFromObject(Object obj, Class<?> classType) {
		try {
			// writerFor writes obj as classType, not as its runtime class. A subclass instance is
			// written with only the properties of classType.
			return mapper.writerFor(classType).writeValueAsString(obj);
		} catch (IOException e) {
			Log.e(TAG, "getStringFromObject", e);
			return null;
		}
	}

	@Override
	public byte[] getByteArrayFromMessageObject(Object message) {
		try {
			return mapper.writeValueAsBytes(message);
		} catch (IOException e) {
			Log.e(TAG, "getByteArrayFromMessageObject", e);
			return null;
		}
	}

	@Override
	public <T> Object getObjectFromString(byte[] Message, Class<T> classType) {
		try {
			return mapper.readValue(Message, classType);
		} catch (IOException e) {
			Log.e(TAG, "getObjectFromString", e);
			return null;
		}
	}

	@Override
	public <T> Object getObjectFromString(String Message, Class<T> classType) {
		try {
			return mapper.readValue(Message, classType);
		} catch (IOException e) {
			Log.e(TAG, "getObjectFromString", e);
			return null;
		}
	}

	@Override
	public <T> Object getObjectFromInputStream(InputStream inputStream, Class<T> classType) {
		try {
			return mapper.readValue(inputStream, classType);
		} catch (IOException e) {
			Log.e(TAG, "getObjectFromInputStream", e);
			return null;
		}
	}
}
