/*
 * No-op error callback for callers that choose to ignore errors.
 */
package com.welvatix.db.helper;

public class QugoDbQueryHelperListenerAdapter implements QugoDbQueryHelperListener {

	@Override
	public void onError(int errorCode, int token) {
		
	}
	
	

}
