package com.eltaza.interfas;

public interface DownloadListener {
	
	/**
	 * progress: 0 to 100 percent while downloading, 101 when done, -1 on failure; filePath: the
	 * apk's path.
	 */
	void result(int progress, String filePath);
	
}
