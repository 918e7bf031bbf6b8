package com.welvatix.db.helper;

/**
 * Receives failures of async operations. The token tells which request failed.
 */
public interface QugoDbQueryHelperListener {

	/**
	 * Callback which indicates that error has been occurred during async
	 * operation.
	 * 
	 * @param errorCode
	 *            error codes that defines type of error occurred
	 * @param token
	 *            token for the operation for which error has been occurred
	 * 
	 * 
	 */
	void onError(int errorCode, int token);
	
	
	
}
