/*
 * Loads a chat image into the image view held by the superclass. It first tries a local cache file
 * and, failing that, downloads the QuickBlox blob to that file. execute sets an
 * AsyncBitmapDrawable placeholder and starts a background decode of the cache path. If that decode
 * gives null and the view is still set, a second background task downloads the blob, writes it to
 * the cache path and decodes it. Both outcomes end in onImageLoaded, with true for a fresh
 * download, false for a cache hit, and null bitmap and path on failure. The file id, file name,
 * cache path and token are set only when the constructor gets a non-null file name.
 */
package com.talmedor.edutube.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.network.ImageDownloadTask;
import com.talmedor.edutube.utils.AsyncBitmapDrawable;
import com.quickblox.core.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChatImageDownloadTask extends com.talmedor.edutube.network.ImageDownloadTask {
    public static final String DEBUG_TAG = ChatImageDownloadTask.class.getSimpleName();

    /**
     * Blob id placed into the download URL path.
     */
    private int mQbFileId;
    private String mQbFilename;
    /**
     * Sent as the QB-Token header; the two shorter constructors pass an empty string.
     */
    private String mUserToken;

    public ChatImageDownloadTask(Context context) {
        // The empty name is not null, so the full constructor still asks ChatManager for a cache
        // path.
        this(context, 0, "", "");
    }

    public ChatImageDownloadTask(Context context, int fileId, String qb_file_name) {
        this(context, fileId, qb_file_name, "");
    }

    public ChatImageDownloadTask(Context context, int fileId, String qb_file_name, String userToken) {
        super(context);
        // With a null name this class sets no fields, leaving the id 0 and the name and token
        // null.
        if (qb_file_name != null) {
            mQbFileId = fileId;
            mQbFilename = qb_file_name;
            // mContext is the superclass field filled by super(context) just above.
            mCachePath =  ChatManager.getInstance(mContext).getImageFilePath(qb_file_name);
            mUserToken = userToken;
        }
    }

    @Override
    public void execute() {
        // The placeholder is bound to this task and shown in the view while the cache read and any
        // download run.
        AsyncBitmapDrawable asyncDrawable = new AsyncBitmapDrawable(mContext, this);
        mImageView.setImageDrawable(asyncDrawable);

        AsyncTask<Void, Void, Bitmap> loadImageTask =
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = null;
                    // A null or empty path, or a missing file, leaves bitmap null, which sends
                    // onPostExecute to the download branch.
                    if (!BZUtils.isNullOrEmptyString(mCachePath)) {
                        File file = new File(mCachePath);
                        if (file.exists()) {
                            Bitmap bitmapTest = BitmapFactory.decodeFile(file.getAbsolutePath());

                            // Load image with default config
                            BitmapFactory.Options bitmapOpts = new BitmapFactory.Options();
                            // A full decode, not a bounds-only pass; the decode still fills
                            // outWidth and outHeight, which are only logged.
                            bitmapOpts.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFile(mCachePath, bitmapOpts);
                            int width = bitmapOpts.outWidth;
                            int height = bitmapOpts.outHeight;

                            Log.v(DEBUG_TAG, "width: " + width + " | height: " + height);
                        }
                    }

                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap cachedBitmap) {
                    // The third argument tells onImageLoaded whether the bitmap came from a fresh
                    // download.
                    if (cachedBitmap != null) {
                        onImageLoaded(cachedBitmap, mCachePath, false);
                    } else {
                        // No download is started when the image view is null.
                        if (mImageView != null) {
                            AsyncTask<Void, Integer, Bitmap> connectionTask = new AsyncTask<Void, Integer, Bitmap>() {
                                @Override
                                protected void onPreExecute() {
                                    Log.d(DEBUG_TAG, "onPreExecute");
                                }

                                @Override
                                protected void onProgressUpdate(Integer... values) {
                                    Log.d(DEBUG_TAG, "onProgressUpdate: " + values[0]);
                                }

                                @Override
                                protected Bitmap doInBackground(Void... params) {
                                    HttpURLConnection httpURLConnection = null;
                                    InputStream in = null;
                                    FileOutputStream tempFileOutputStream = null;
                                    Bitmap bitmap = null;
                                    try {
                                        // The host comes from the quickblox.api.host system
                                        // property, with the public API host as default. For id 42
                                        // the path is /blobs/42/download.json.
                                        String fileUrl = String.format(System.getProperty("quickblox.api.host", "https://api.quickblox.com") + "/blobs/%d/download.json", mQbFileId);
                                        URL url = new URL(fileUrl);
                                        httpURLConnection = (HttpURLConnection) url.openConnection();
                                        httpURLConnection.setRequestMethod("GET");
                                        // Disabling caches makes the bytes come from the server
                                        // rather than from an HTTP response cache.
                                        httpURLConnection.setUseCaches(false);
                                        httpURLConnection.addRequestProperty("QuickBlox-REST-API-Version", "0.1.0");
                                        httpURLConnection.addRequestProperty("QB-Token", mUserToken);

                                        // For error statuses (400 and up), getInputStream throws
                                        // an IOException, which lands in the catch block.
                                        int responseCode = httpURLConnection.getResponseCode();

                                        // getContentLength returns -1 when the server sends no
                                        // length; that value only affects the progress numbers.
                                        long contentLength = httpURLConnection.getContentLength();

                                        in = httpURLConnection.getInputStream();

                                        File tempFile = new File(mCachePath);
                                        tempFile.getParentFile().mkdirs();

                                        // If the file already exists, createNewFile does nothing;
                                        // the FileOutputStream then truncates it either way.
                                        tempFile.createNewFile();
                                        tempFileOutputStream = new FileOutputStream(tempFile);

                                        int bufSize = 1024;
                                        byte[] b = new byte[bufSize];
                                        long totalBytesCopied = 0;
                                        // Copies 1024 bytes at a time until read returns -1 at end
                                        // of stream.
                                        while (true) {
                                            int bytesRead = in.read(b);
                                            if (bytesRead == -1) {
                                                break;

                                            } else {
                                                tempFileOutputStream.write(b, 0, bytesRead);

                                                totalBytesCopied += bytesRead;
                                                // Float division keeps fractions: 512 of 2048 bytes
                                                // gives 0.25 * 100 = 25. With a length of -1 the
                                                // value goes negative, and it is only logged.
                                                int progressPercentage = (int) (totalBytesCopied / (float) contentLength * 100);

                                                publishProgress(progressPercentage);
                                            }
                                        }

                                        // Convert the downloaded file to bitmap
                                        bitmap = BitmapFactory.decodeFile(mCachePath);

                                    } catch (Exception e) {
                                        // Any network, file or decode failure ends here and leaves
                                        // the bitmap null and removes any partial cache file.
                                        e.printStackTrace();
                                        if (mCachePath != null) {
                                            new File(mCachePath).delete();
                                        }

                                    } finally {
                                        try {
                                            // Both streams are closed before the connection is
                                            // disconnected below.
                                            if (tempFileOutputStream != null) { tempFileOutputStream.close(); };
                                            if (in != null) { in.close(); }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (httpURLConnection != null) {
                                            httpURLConnection.disconnect();
                                        }
                                    }

                                    return bitmap;
                                }

                                @Override
                                protected void onPostExecute(Bitmap result) {
                                    if (result != null) {
                                        onImageLoaded(result, mCachePath, true);

                                    } else {
                                        // Failure passes a null bitmap and null path so
                                        // onImageLoaded can show the failed state.
                                        onImageLoaded(null, null, false);
                                    }
                                }
                            };

                            // download the image from the server in background
                            connectionTask.execute();

                        }
                    }
                }
            };

        // The download task is started from onPostExecute on the main thread, so the two tasks
        // always run one after the other.
        loadImageTask.execute();
    }


    /**
     * Copies the stream to filePath on a background task and returns at once. The stream is read
     * and closed later on that thread, so the caller must not use or close it afterwards. A null
     * or empty path returns before any task is created.
     */
    private void saveInputStreamToInternalStorage(InputStream inputstream, final String filePath) {
        if (BZUtils.isNullOrEmptyString(filePath)) {
            return;
        }

        final InputStream is = inputstream;
        AsyncTask<Void, Void, Void> copyTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... values) {
                File file = new File(filePath);
                // Parent directories are created only when the target file does not exist yet.
                if (file.exists() == false) {
                    try {
                        file.getParentFile().mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    IOUtils.copy(is, fos);
                    // Closing the input here means this method takes ownership of the stream.
                    is.close();

                    fos.flush();
                    fos.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        };

        copyTask.execute();
    }
}
