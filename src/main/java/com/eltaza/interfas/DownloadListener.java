package com.eltaza.interfas;

public interface DownloadListener {
	
	/**
	 * One callback carries both the byte count and the error text.
	 */
	void result(int bytesSoFar, String errorMessage);
	
}
