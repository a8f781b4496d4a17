/*
 * Lets the user take or pick an image, crop it to a fixed aspect ratio, and return the saved PNG's
 * path to the caller. onCreate reads the caller's request code to choose profile or cover mode,
 * and askChooseImageSource opens a chooser of camera apps plus a gallery pick. onActivityResult
 * resolves which image came back and passes it to setupCropImageView, which decodes a downsampled
 * bitmap into the CropImageView. The crop button runs saveCroppedImage, which scales the crop to
 * the mode's size limits, writes it under the files dir's tmp folder and finishes with the path.
 * mMode, the camera target URI and the picked URI are shared across these steps, and both URIs
 * survive activity recreation.
 */
package com.talmedor.edutube;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.talmedor.android.library.BZFile;
import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.main.ActivityCode;
import com.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CropperActivity extends Activity implements HeaderFragment.OnButtonClickListener,
															View.OnClickListener
{
	public static final String 	DEBUG_TAG = CropperActivity.class.getSimpleName();
	/**
	 * The caller supplies requestCode; imageUri and pickedImageUri also serve as saved-state keys;
	 * croppedImage carries the result path as a string.
	 */
	public static final String		INTENT_REQUEST_CODE		= "requestCode" ;
	public static final String		INTENT_IMAGE_URI		= "imageUri" ;
	public static final String		INTENT_CROPPED_IMAGE	= "croppedImage" ;

	public static final int 		MODE_CROP_PROFILE 		= 1;
	public static final int 		MODE_CROP_COVER	  		= 2;
	
	/**
	 * Limits for the saved file per mode. The cover limits, 1080 by 675, are in an 8:5 ratio, the
	 * same ratio the crop view uses in cover mode.
	 */
	public static final int 		PROFILE_IMAGE_FILE_MAX_WIDTH	= 200;
	public static final int 		PROFILE_IMAGE_FILE_MAX_HEIGHT	= 200;
	
	public static final int			COVER_IMAGE_FILE_MAX_WIDTH	= 1080;
	public static final int 		COVER_IMAGE_FILE_MAX_HEIGHT	= 675;
	
    private Button 					mCropButton 		= null;
    private Button 					mRotateButton 		= null;
    private CropImageView 			mCropImageView 		= null;
    private HeaderFragment 			mHeaderFragment 	= null;
	/**
	 * Content URI a camera app writes into. It is created before the chooser opens and kept in
	 * onSaveInstanceState, so a recreated activity can still find the camera's output.
	 */
	private Uri 			mImageFileUri 	= null;
	/**
	 * Last URI given to setupCropImageView, saved so that recreation can decode the same image
	 * again.
	 */
	private Uri 			mPickedImageUri	= null;
    private Bitmap			mCroppedBitmap 	= null;
    /**
     * Stays -1 unless onCreate matches one of the two request codes; saveCroppedImage treats any
     * value other than cover as profile limits.
     */
    private int				mMode			= -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v( DEBUG_TAG, "onCreate" );
		
		setContentView(R.layout.activity_cropper);

		Intent intent = getIntent();
		// The launching intent must carry extras, since getExtras() is dereferenced directly.
		int requestCode = intent.getExtras().getInt(INTENT_REQUEST_CODE);
		// request codes for cover picture and profile picture
		if(requestCode == ActivityCode.CROP_COVER)
			mMode	= MODE_CROP_COVER;
		else if(requestCode == ActivityCode.CROP_PROFILE)
			mMode	= MODE_CROP_PROFILE;
		
		mHeaderFragment 	= (HeaderFragment)getFragmentManager().findFragmentById(R.id.cropper_header);
		mCropImageView 		= (CropImageView)findViewById(R.id.CropImageView);
	    mCropButton 		= (Button)findViewById(R.id.button_crop);
	    mRotateButton	 	= (Button)findViewById(R.id.button_rotate);
	    
	    mCropButton.setText(getResources().getString(R.string.CROPPER_CROP_BUTTON));
	    mRotateButton.setText(getResources().getString(R.string.CROPPER_ROTATE_BUTTON));
		// 1: back button
		mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
		mHeaderFragment.setHeaderTitle(getResources().getString(R.string.CROPPER_TITLE));
		
		mCropImageView.setFixedAspectRatio(true);
	    mCropButton.setOnClickListener(this);
	    mRotateButton.setOnClickListener(this);
	    
	    // On a fresh start the chooser opens. On recreation it is not reopened; only an image
	    // already picked is decoded again.
	    if (savedInstanceState == null)
	        askChooseImageSource();
	    else
	    {
	        mImageFileUri = savedInstanceState.getParcelable(INTENT_IMAGE_URI);
	        Uri pickedImageUri = savedInstanceState.getParcelable("pickedImageUri");
	        if (pickedImageUri != null)
	            setupCropImageView(pickedImageUri);
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(INTENT_IMAGE_URI, mImageFileUri);
		outState.putParcelable("pickedImageUri", mPickedImageUri);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.v( DEBUG_TAG, "onStart" );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.v( DEBUG_TAG, "onResume" );
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.v( DEBUG_TAG, "onPause" );
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.v( DEBUG_TAG, "onStop" );
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v( DEBUG_TAG, "onDestroy" );
	}

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    	Log.v( DEBUG_TAG, requestCode + " get picture " + resultCode + " " + data + " " );
        // Any result other than OK, including a cancelled chooser, closes the cropper through
        // onBackPressed.
        if ( resultCode != Activity.RESULT_OK )
            onBackPressed();
        else
        {
        	boolean isCamera;
        	// request code of the image source chooser
        	if(requestCode == ActivityCode.SELECT_PICTURE)
        	{
                // A null result Intent, one with the capture action, or one with no action and no
                // data counts as a camera result.
                // Gallery results carry the picked image in getData().
                if ( data == null )
                    isCamera = true;
                else {
                    final String action = data.getAction();
                    if( action == null )
                        isCamera = data.getData() == null;
                    else
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }

                // A camera writes to the EXTRA_OUTPUT URI instead of returning data, so the camera
                // branch reads mImageFileUri.
                Uri selectedImageUri;
                if ( isCamera )
                    selectedImageUri = mImageFileUri;
                else
                    selectedImageUri = data == null ? null : data.getData();
                
                setupCropImageView(selectedImageUri);
        	}
        	
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so that the slide animation replaces the default finish
		// transition.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right) ;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch ( keyCode )
		{
		// The menu key is consumed and only forces the crop view to lay out again; every other key
		// gets the default handling.
		case KeyEvent.KEYCODE_MENU:
			mCropImageView.requestLayout();
			return true;
			
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Decodes the chosen image at a reduced size near the mode's target and shows it, then applies
	 * the crop ratio once the view has had time to lay out.
	 */
	private void setupCropImageView(Uri selectedImageUri)
	{
		mPickedImageUri = selectedImageUri;
		int reqWidth	= 0;
		int reqHeight	= 0;
		
		// First decode with inJustDecodeBounds=true to check dimensions
		Bitmap bitmap	= null;
		
		
		// Decode targets: profile asks for 400 by 400, twice its 200 by 200 save limit, and cover
		// asks for its save limit.
		switch(mMode)
		{
		case MODE_CROP_PROFILE:
			reqWidth 	= 400;
			reqHeight	= 400;
			break;
		case MODE_CROP_COVER:
			reqWidth 	= COVER_IMAGE_FILE_MAX_WIDTH;
			reqHeight	= COVER_IMAGE_FILE_MAX_HEIGHT;
			break;
		}
		
		try {
			// Two passes over the same descriptor: first bounds only, then the sampled pixels. If
			// the file is not found, the cropper closes as for a cancelled pick.
			AssetFileDescriptor assetFileDescriptor =  getContentResolver().openAssetFileDescriptor(selectedImageUri, "r");
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
			
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
			assetFileDescriptor.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			onBackPressed();
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(bitmap != null)
			mCropImageView.setImageBitmap(bitmap);
		
		// to detect if layout ready when setFixedAspectRatio or setAspectRatio
		Handler handler = new Handler();
    	// Posted to the main thread 100 ms later: profile gets a 1:1 ratio and cover gets 8:5,
    	// matching 1080 by 675.
    	handler.postDelayed(new Runnable() 
			                    {
			                        @Override
			                        public void run()
			                        {
			                        	mCropImageView.requestLayout();
			                        	
			                            if ( mMode == MODE_CROP_PROFILE )
			                            	mCropImageView.setAspectRatio(1, 1);
			                            if ( mMode == MODE_CROP_COVER )
			                            	mCropImageView.setAspectRatio(8, 5);
			                        }
			                    }, 100L );
	}
    
	/**
	 * Builds the output URI for cameras, then shows one chooser that offers a gallery pick
	 * alongside each camera app.
	 */
	private void askChooseImageSource()
	{
        // Files go to tmp/ under the app's private files dir. Names use whole seconds, so files
        // made in the same second share a name. Cameras write there through a content address that
        // each is granted below.
        File root = new File( getFilesDir().getAbsoluteFile() + "/tmp/");
		root.mkdirs();
        final String imageFileName = "image_" + String.valueOf(System.currentTimeMillis() / 1000) + ".png" ;
        final File sdImageFile = new File( root, imageFileName );
        mImageFileUri = FileProvider.getUriForFile( this, getPackageName() + ".fileprovider", sdImageFile );
        
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final List<ResolveInfo> listCam = getPackageManager().queryIntentActivities( captureIntent, 0 );
        
        // One explicit capture intent per camera app. Each app is granted write access to the
        // content URI, so its separate process can write the photo there.
        for( final ResolveInfo res : listCam )
        {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent( captureIntent );
            intent.setComponent( new ComponentName( res.activityInfo.packageName, res.activityInfo.name ) );
            intent.setPackage( packageName );
            grantUriPermission( packageName, mImageFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
            intent.putExtra( MediaStore.EXTRA_OUTPUT, mImageFileUri );
            cameraIntents.add( intent );
        }
        
        // The gallery GET_CONTENT intent for any image type is the chooser's main entry; the
        // camera intents are added as extra initial entries.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType( "image/*" );
        galleryIntent.setAction( Intent.ACTION_GET_CONTENT );
        
        final Intent chooserIntent = Intent.createChooser( galleryIntent, getString(R.string.CROPPER_CHOOSE_IMAGE_SOURCE) );
        chooserIntent.putExtra( Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]) );
        
        startActivityForResult( chooserIntent, ActivityCode.SELECT_PICTURE );
	}

	@Override
	public void onHeaderButtonClick(int tag) {
		switch(tag)
		{
		case HeaderFragment.TAG_BACK: // back button
			onBackPressed();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mCropButton)
		{
			Uri uri = saveCroppedImage();
			Intent returnIntent = new Intent();
			// only when success crop
			if(uri != null) {
				returnIntent.putExtra(INTENT_CROPPED_IMAGE, uri.toString());
				setResult(RESULT_OK, returnIntent);
			}
			finish();
		}
		else if(v == mRotateButton)
		{
			// Each tap turns the image a further 90 degrees.
			mCropImageView.rotateImage(90);
		}
	}
	
	/*
	 * Cropped scaled large image will be saved as png
	 */
	private Uri saveCroppedImage() {
		// Crop
		mCroppedBitmap = mCropImageView.getCroppedImage();
		
		// Scale
    	int curWidth	= mCroppedBitmap.getWidth();
    	int curHeight	= mCroppedBitmap.getHeight();
    	
		// Scales by the larger overshoot ratio, keeping the aspect ratio. Example in profile mode:
		// a 500 by 400 crop gives rw 2.5 and rh 2.0, so r is 2.5 and the result is 200 by 160.
		int maxWidth = mMode == MODE_CROP_COVER ? COVER_IMAGE_FILE_MAX_WIDTH : PROFILE_IMAGE_FILE_MAX_WIDTH;
		int maxHeight = mMode == MODE_CROP_COVER ? COVER_IMAGE_FILE_MAX_HEIGHT : PROFILE_IMAGE_FILE_MAX_HEIGHT;
		if(curWidth > maxWidth || curHeight > maxHeight)
		{
			float rw, rh, r;
			
			rw = (float)curWidth / (float)maxWidth;
			rh = (float)curHeight / (float)maxHeight;
			
			r = rw > rh ? rw : rh;
			
			int targetWidth = (int) ((float)curWidth / r);
			int targetHeight = (int) ((float)curHeight / r);
			mCroppedBitmap = Bitmap.createScaledBitmap(mCroppedBitmap, targetWidth, targetHeight, false);
		}
		
		// Save to temp local file
		Uri uri	= null;
		// The name has one-second resolution, like the camera file. The returned URI is parsed
		// from a bare file path, so it has no scheme.
		String filename = "image_" + String.valueOf(System.currentTimeMillis() / 1000) + ".png" ;
		String path = BZUtils.stringByAppendingPathComponent(getFilesDir().getAbsolutePath(), "tmp/" + filename);
		boolean isSuccess = BZFile.saveFileToPath(this, getByteArrayFromBitmap(mCroppedBitmap), path);
		if(isSuccess)
        	uri = Uri.parse(path);

		return uri;
	}
	
	/**
	 * Encodes losslessly as PNG; the quality value 100 has no effect for this format.
	 */
	private byte[] getByteArrayFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
	
	/**
	 * Returns the largest power of two that keeps both halved dimensions above the request.
	 * Example: 4000 by 3000 against 1080 by 675 halves to 2000 and 1500. At 1, 1500 > 675 and 2000
	 * > 1080, so the sample size doubles to 2. At 2, 1000 is not above 1080, so 2 is returned and
	 * the image decodes at 2000 by 1500.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			int halfHeight = height / 2;
			int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
}
