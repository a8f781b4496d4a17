/*
 * Sends Volley requests with the app's basic headers, serves an ImageLoader backed by a small
 * in-memory bitmap cache, and downloads files one at a time from a queue. addFileDownloadTask
 * rejects a task whose source URL is already queued or running. Otherwise it records the URL,
 * appends the task and calls proceedNextFileDownloadTask, which starts the queue head only when
 * nothing is running. The AsyncTask streams the response into the target file and broadcasts
 * percent progress. On the main thread, onPostExecute reports the outcome, removes the task and
 * its URL, clears the current task and starts the next one.
 */
package com.talmedor.edutube.network;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.main.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class NetworkManager {
	private static final String DEBUG_TAG = "NetworkManager";
	
	private static NetworkManager sNetworkManager;
	
	private NetworkManagerCallback mCallback;
	
	private Context mContext;
	
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	
	/**
	 * Source URLs of every queued or running task. This is the only duplicate check, so two tasks
	 * with the same source but different targets count as the same download.
	 */
	private Set<String> mDownladingUrlSet;
	private Vector<FileDownloadTask> mDownloadTaskQueue;
	/**
	 * Task currently downloading, or null. While it is non-null no other task starts, so downloads
	 * run strictly one after another.
	 */
	private FileDownloadTask mDownloadingTask;
	
	/**
	 * Lazily creates the single instance from the application context, so the manager never holds
	 * on to an Activity.
	 */
	public static NetworkManager getInstance(Context context) {
		if (null != sNetworkManager) {
			return sNetworkManager;
		}
		sNetworkManager = new NetworkManager(context.getApplicationContext());
		return sNetworkManager;
	}
	
	private NetworkManager(Context context) {
		// Initialize fields
		mContext = context;
		VolleyLog.DEBUG = false;	// Turn off Volley logging
		mRequestQueue = Volley.newRequestQueue(context);
		// The ImageLoader checks this cache before going to the network. invalidateBitmap and
		// clear do nothing, so entries leave only through LRU eviction.
		mImageLoader = new ImageLoader(mRequestQueue, new ImageCache() {
			// 20 bitmaps at the same time
			private final LruCache<String, Bitmap> mCache = new LruCache<>(20);
			
		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}
		
		@Override
		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}
		
		@Override
		public void invalidateBitmap(String url) {
		}
		
		@Override
		public void clear() {
		}
		});
		mDownladingUrlSet = Collections.synchronizedSet(new HashSet<String>());
		mDownloadTaskQueue = new Vector<FileDownloadTask>();
	}
	
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	public NetworkManagerCallback getCallback() {
		return mCallback;
	}
	
	public void setCallback(NetworkManagerCallback callback) {
		mCallback = callback;
	}
	
	public interface NetworkManagerCallback {
		void onDownloadTaskCompleted(NetworkManager manager, FileDownloadTask downloadTask);
		void onDownloadTaskFailed(NetworkManager manager, FileDownloadTask downloadTask);
		void onDownloadTaskExisted(NetworkManager manager, FileDownloadTask downloadTask);
	}
	
	/**
	 * Every request gets the app's basic headers and has caching turned off, so each one goes to
	 * the network.
	 */
	public void startRequest(Request<?> request) {
		Log.d(DEBUG_TAG, "startRequest: " + request.getUrl() + " | " + request.getPriority());
		request.setHeaders(AppManager.getInstance(mContext).getBasicRequestHeaders());
		request.setShouldCache(false);
		mRequestQueue.add(request);
	}
	
	/**
	 * Tasks are matched by source path. A duplicate is not queued, and it is reported only when a
	 * callback is set.
	 */
	public void addFileDownloadTask(FileDownloadTask downloadTask) {
		if (isDownloadTaskExists(downloadTask)) {
			if (null != mCallback) {
				mCallback.onDownloadTaskExisted(this, downloadTask);
			}
		} else {
			mDownladingUrlSet.add(downloadTask.getSourcePath());
			mDownloadTaskQueue.add(downloadTask);
			proceedNextFileDownloadTask();
		}
	}
	
	/**
	 * Runs after each add and each completion. The head task stays in the queue until
	 * onPostExecute removes it, so the queue always includes the running task.
	 */
	private void proceedNextFileDownloadTask() {
		if ((null != mDownloadingTask) || (0 == mDownloadTaskQueue.size())) {
			return;
		}
		
		mDownloadingTask = mDownloadTaskQueue.get(0);
		AsyncTask<Void,Integer,Boolean> connectionTask = new AsyncTask<Void,Integer,Boolean>() {
			
			@Override
			protected void onPreExecute() {
				Log.d(DEBUG_TAG, "onPreExecute: " + mDownloadingTask.getSourcePath());
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				// The progress broadcast is sent only when the task names an action. "dataObject"
				// carries the percent, and "ProgressObject" the task's Serializable progress object.
				if (!BZUtils.isNullOrEmptyString(mDownloadingTask.getProgressNotification())) {
					Intent intent = new Intent();
					intent.setAction(mDownloadingTask.getProgressNotification());
					intent.putExtra("dataObject", values[0]);
					if (mDownloadingTask.getProgressObject() != null) {
						intent.putExtra("ProgressObject", mDownloadingTask.getProgressObject());
					}
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				HttpURLConnection connection 	= null;
				InputStream inputStream 		= null;
				FileOutputStream fileOutputStream = null;
				long requestedFileSize, downloadedFileSize;
				boolean result = false;
				
				try {
					// download the file
					Log.d(DEBUG_TAG, "proceedNextFileDownloadTask: " + mDownloadingTask.getSourcePath());
					URL url = new URL(mDownloadingTask.getSourcePath());
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.setUseCaches(false);
					connection.setRequestProperty("Referer", AppManager.getInstance(mContext).getServerHost());
					
					connection.getResponseCode();
						int readBytes;
						long totalBytes = 0;
						byte[] data = new byte[1024];
						requestedFileSize  = connection.getContentLength();
						// getContentLength returns -1 when the server sends no length. In that
						// case the task's expected size is used, unless it is UNKNOWN_FILE_SIZE.
						if (requestedFileSize == -1 && mDownloadingTask.getExpectedFileSize() != FileDownloadTask.UNKNOWN_FILE_SIZE) {
							requestedFileSize = mDownloadingTask.getExpectedFileSize();
						}
						inputStream = connection.getInputStream();
						File targetFile = new File(mDownloadingTask.getTargetPath());
						// Creates any missing parent directories. An existing target file is
						// truncated by the FileOutputStream and then overwritten.
						targetFile.getParentFile().mkdirs();
						targetFile.createNewFile();
						fileOutputStream = new FileOutputStream(targetFile);
						
						while ((readBytes = inputStream.read(data)) != -1) {
							fileOutputStream.write(data, 0, readBytes);
							totalBytes += readBytes;
							downloadedFileSize = totalBytes; 
							
							// update progress to UI when the total size is known
							if (requestedFileSize > 0) {
								// Example: 512 of 2048 bytes gives 0.25 * 100 = 25. When the size
								// stays unknown or zero, no progress is published at all.
								int progress = (int) (((float)downloadedFileSize/requestedFileSize) * 100);
								publishProgress(progress);
							}
						} // end of while loop
						// Reached only when the stream has been read to its end. Any exception
						// along the way leaves result false, and the task is reported as failed.
						result = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// The streams are closed and the connection is disconnected whether the
					// download succeeded or not.
					try {
						if (fileOutputStream != null)
							fileOutputStream.close();
						if (inputStream != null)
							inputStream.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					if (connection != null)
						connection.disconnect();
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// The callback runs before the task is removed, so isDownloadTaskExists still
				// returns true for this URL inside the callback.
				if (null != mCallback) {
					if (result) {
						mCallback.onDownloadTaskCompleted(NetworkManager.this, mDownloadingTask);
					} else {
						mCallback.onDownloadTaskFailed(NetworkManager.this, mDownloadingTask);
					}
				}
				
				mDownladingUrlSet.remove(mDownloadingTask.getSourcePath());
				mDownloadTaskQueue.remove(mDownloadingTask);
				// Clearing the current task here lets the guard in proceedNextFileDownloadTask
				// pass for the next queued task.
				mDownloadingTask = null;
				
				proceedNextFileDownloadTask();
			}
			
		};
		// Runs on the thread pool, but the current-task guard still keeps downloads sequential.
		connectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public boolean isDownloadTaskExists(FileDownloadTask downloadTask) {
		return mDownladingUrlSet.contains(downloadTask.getSourcePath());
	}
	
	
	/**
	 * Joins the pairs as key=value with "&", encoding both sides as UTF-8. Pair order follows
	 * HashMap iteration and is not fixed. Example: {"q": "a b"} gives "q=a+b". An empty map gives
	 * "".
	 */
	public String encodeParams(HashMap<String, String> params) {
		StringBuilder encodedParams = new StringBuilder();
		try {
			for (String key : params.keySet()) {
				if (encodedParams.length() > 0)
					encodedParams.append("&");
				encodedParams.append(URLEncoder.encode(key, "UTF-8"));
				encodedParams.append("=");
				encodedParams.append(URLEncoder.encode(params.get(key), "UTF-8"));
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		
		return encodedParams.toString();
	}
}
