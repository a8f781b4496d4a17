/*
 * Stands in for com.quickblox.core.QBProgressCallback of the QuickBlox Android SDK (not served):
 * upload progress in percent, called on the main thread.
 */
package com.quickblox.core;

public interface QBProgressCallback {

	public void onProgressUpdate(int progress);
}
