/*
 * Callbacks that report download errors, success by id, progress and state changes.
 */
package org.rennodex.DownloadManager;

public interface CMDownloadDelegate {
	public void downloaError(String msg);
	public void downloadfinischSuccess(int id);
	public void downloadProgress(float d,float total, int index);
	public void downloadStateChange(int state);
}
