package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Used to intercept and handle the responses from requests made using
 * {@link HttpRequestClient}. The receiver will receive
 * the body of the response as a
 * {@link java.lang.String response string}
 * if the response is successfull. If the response fails, either due to network
 * or server error,
 * the failure override method will be invoked instead.
 */
public abstract class TextResponseHandler extends BinaryResponseHandler {

    public TextResponseHandler() {
        // Responses are decoded as UTF-8 unless a charset is given.
        this("UTF-8");
    }

    public TextResponseHandler(String encoding) {
        super();
        setCharset(encoding);
    }

    public abstract void onSuccess(int statusCode, Header[] headers,
                                   String responseString);

    public abstract void onFailure(int statusCode, Header[] headers,
                                   String responseString, Throwable throwable);

    /**
     * Returns null for null bytes or an unsupported charset, logging the error. Only one leading
     * U+FEFF is removed; for example, UTF-8 bytes EF BB BF 41 give "A".
     */
    public static String decodeBytes(byte[] bytes, String charsetName) {
        String result = null;
        try {
            result = bytes == null ? null : new String(bytes, charsetName);
            if (result != null && result.startsWith("\uFEFF")) {
                // Remove Byte order mark (BOM) from start of result
                result = result.substring(1);
            }
        } catch (UnsupportedEncodingException e) {
            HttpRequestClient.log.e("TextHttpRH", "Encoding response into string failed",
                    e);

        }
        return result;
    }


    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          byte[] responseBytes) {
        // Subclasses implement only the string forms; the byte callbacks decode with the current
        // charset and forward to them.
        onSuccess(statusCode, headers, decodeBytes(responseBytes, getCharset()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBytes, Throwable throwable) {
        onFailure(statusCode, headers, decodeBytes(responseBytes, getCharset()),
                throwable);
    }
}
