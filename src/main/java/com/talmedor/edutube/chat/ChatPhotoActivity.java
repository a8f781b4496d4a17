/*
 * Shows a chat photo in a zoomable image view and lets the user copy it into the Download folder
 * on external storage. onCreate sets up the header's back and save buttons and reads the file name
 * and id from the launching intent. setupImageView then starts a ChatImageDownloadTask, but only
 * when both values and a session token are present. Header clicks go either to onBackPressed or to
 * saveImageToFile. saveImageToFile copies the file at ChatManager's path for that name and shows a
 * toast with where it went.
 */
package com.talmedor.edutube.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.R;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.utils.DialogUtils;
import com.talmedor.edutube.utils.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity for displaying a photo associated with a rich media chat message.
 */
public class ChatPhotoActivity extends Activity implements HeaderFragment.OnButtonClickListener {
    public static final String DEBUG_TAG = ChatPhotoActivity.class.getSimpleName();
    /**
     * Intent extra keys callers use to pass the image's file name and numeric file id.
     */
    public static final String INTENT_FILE_NAME = "file_name",
                               INTENT_FILE_ID = "file_id";
    
    private HeaderFragment mHeaderFragment;
    private TouchImageView mImageView;
    
    private ChatImageDownloadTask mChatImageDownloadTask;
    
    private String mFileName;
    private int mFileId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_photo);
        
        // The header is looked up only after setContentView has inflated the layout that contains
        // it.
        mHeaderFragment = (HeaderFragment) this.getFragmentManager().findFragmentById(R.id.chat_photo_header);
        mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
        mHeaderFragment.setRightButton(HeaderFragment.TAG_SAVE);
        
        mImageView = (TouchImageView) findViewById(R.id.chat_photo_image);
        
        Intent intent = getIntent();
        mFileName = intent.getStringExtra(INTENT_FILE_NAME);
        // A missing id falls back to 0, which setupImageView treats as no file and so downloads
        // nothing.
        mFileId = intent.getIntExtra(INTENT_FILE_ID, 0);
        
        setupImageView();
    }
    
    private void setupImageView() {
        // The download needs a nonzero id, a non-empty name and a non-empty session token; if any
        // is missing, the image view stays empty.
        if (mFileId != 0 && !BZUtils.isNullOrEmptyString(mFileName)) {
            String qbToken = ChatManager.getInstance(this).getQbSessionUserToken();
            if (!BZUtils.isNullOrEmptyString(qbToken)) {
                mChatImageDownloadTask = new ChatImageDownloadTask(this, mFileId, mFileName, qbToken);
                mChatImageDownloadTask.setFadeInOnComplete(true);
                mChatImageDownloadTask.setImageView(mImageView);
                mChatImageDownloadTask.execute();
            }
        }
    }
    
    /**
     * Does nothing without a file name, and shows no message when the copy fails.
     */
    private void saveImageToFile() {
        if (!BZUtils.isNullOrEmptyString(mFileName)) {
            String imageFilePath = ChatManager.getInstance(this).getImageFilePath(mFileName);
            String saveToDirectory = BZUtils.stringByAppendingPathComponent(Environment.getExternalStorageDirectory().getAbsolutePath(), "Download/");
            boolean saved = copyFile(imageFilePath, mFileName, saveToDirectory);
            if (saved) {
                String savedPath = BZUtils.stringByAppendingPathComponent(saveToDirectory, mFileName);
                // Strips the external storage root from the front of the saved path, so the toast
                // shows only the part below that root.
                String savedPathUserFriendly = savedPath.replaceFirst(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
                String successText = getString(R.string.CHAT_PHOTO_SAVED, savedPathUserFriendly);
                DialogUtils.showToastMessage(this, successText, 10, Gravity.CENTER);
            }
        }
    }
    
    /**
     * Copies inputPath to outputPath + inputFile, creating the output directory first. Returns
     * true only when every byte has been written and both streams are closed; any exception is
     * logged and the method returns false.
     */
    private boolean copyFile(String inputPath, String inputFile, String outputPath) {
        boolean success = false;
        InputStream in = null;
        OutputStream out = null;
        
        try {
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            
            in = new FileInputStream(inputPath);
            // The target path is a plain string join, so outputPath must end with a separator for
            // the file to land inside that directory.
            out = new FileOutputStream(outputPath + inputFile);
            
            byte[] buffer = new byte[1024];
            int read;
            
            // read returns -1 at end of file; only `read` bytes are written because the last chunk
            // can be shorter than the 1024-byte buffer.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            
            in.close();
            out.flush();
            out.close();
            
            return true;
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            // Each stream is closed in its own try so that an error closing one still lets the
            // other close.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Log.e("tag", e.getMessage());
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("tag", e.getMessage());
            }
        }
        
        return success;
    }
    
    @Override
    public void onHeaderButtonClick(int buttonTag) {
        // Tags other than back and save are ignored.
        switch(buttonTag) {
            case HeaderFragment.TAG_BACK:
                onBackPressed();
                break;
            case HeaderFragment.TAG_SAVE:
                saveImageToFile();
                break;
            default:
                break;
        }
    }

}
