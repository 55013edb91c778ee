/*
 * Shows a live camera preview with a purchased decorative frame laid over it, and on a shutter
 * press saves one preview frame, rotated and combined with the selected frame, to the device's
 * image store. onCreate picks the camera, copies bundled frame images into internal storage, loads
 * purchased frame names from the shop database into frameItems and fills a horizontal gallery. The
 * preview is set up by initPreview once camera and storage permissions are held, and
 * surfaceCallback then opens the camera. Capture runs takePhoto, then focusAndCapture, then
 * autoFocusCallback when autofocus is used, then previewCallback. The capturing flag blocks
 * overlapping shots, and selectedIndex, set by the gallery listeners, picks the frame that is
 * drawn.
 */
package com.fensafen.halcon.lululolo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fensafen.halcon.lululolo.widget.CustomHorizontalScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import app.dialog.CustomDialog;
import app.dialog.FrameGalleryAdapter;
import app.shop.ShopDbHelper;
import app.store.TextPair;

public class SnapShotActivity extends BaseActivity {

	/**
	 * Opened in surfaceCreated and released and nulled in surfaceDestroyed; takePhoto,
	 * surfaceChanged and previewCallback test it for null before use.
	 */
	private Camera camera;
	private SurfaceView surfaceView;
	/**
	 * Each pair holds a frame's large image file name in first (overlay and saved photo) and its
	 * medium one in second (gallery thumbnail); list order matches gallery positions.
	 */
	private List<TextPair> frameItems;
	
    /**
     * Supported preview sizes as raw Camera.Size objects, filled in surfaceCreated and read by
     * surfaceChanged; null until the camera opens.
     */
    private List previewSizes;

	// index of the camera to open (back-facing camera preferred)
	private int cameraId = 0;
  
	/**
	 * Matched against the request code in onRequestPermissionsResult.
	 */
	private final int permissionRequestCode = 999;
	
	
	/**
	 * Set by takePhoto and cleared at the end of previewCallback; while true, further shutter
	 * presses are ignored.
	 */
	private boolean capturing = false;
	/**
	 * Index into frameItems of the chosen frame; starts at 0 to match showFrame(0) in onCreate.
	 */
	private int selectedIndex = 0;

	private final Callback surfaceCallback = new SurfaceHolder.Callback() {

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				// Example: with sizes 1920x1080, 1440x1080 and 640x480, the 4:3 target ratio is
				// 1.333; 1920x1080 (1.778) is rejected, and 1440x1080 wins with a height gap of
				// 360 against 960.
				Camera.Size previewSize = findOptimalSize(previewSizes, 1920, 1440);
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				camera.setParameters(parameters);
				camera.startPreview();
			}
		}

		@SuppressWarnings("deprecation")
		public void surfaceCreated(SurfaceHolder holder) {

			try {
				// A failure to open or configure the camera falls to the catch, leaving camera
				// null or unusable, and shows a dialog whose OK returns to the dress-up screen.
				camera = Camera.open(cameraId);
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(90); // 縦向き固定の場合
				
				// Read here so surfaceChanged, which follows creation, has sizes to choose from.
				previewSizes = camera.getParameters().getSupportedPreviewSizes();
			}
			catch (Exception e) {
				e.printStackTrace();
				
				CustomDialog dialog = CustomDialog.newInstance(getString(R.string.camera_disable), CustomDialog.CustomDialogType.OK_ONLY, 0, 0, 0);
				dialog.setListener(new CustomDialog.CustomDialogListener() {
					@Override
					public void onOk() {
						
						Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
						intent.putExtra("className", getComponentName().getClassName());
						startActivity(intent);
						SnapShotActivity.this.finish();
					}

					@Override
					public void onNg() {
					}
				});
				
				dialog.show(getSupportFragmentManager(), "dialog");
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {

				// Nulling after release turns later preview callbacks and shutter presses into
				// no-ops.
				camera.release();
				camera = null;
			}
		}
	};

	private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {

			// Runs whether or not focusing succeeded; the next single preview frame becomes the
			// photo.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	};

	private final PreviewCallback previewCallback = new PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {

			if (SnapShotActivity.this.camera == null) {
				return;
			}
			
			// Stopping the preview holds the captured image on screen while it is composed and
			// saved.
			SnapShotActivity.this.camera.stopPreview();

			// These dimensions are in sensor orientation, e.g. 1440x1080; after the 90 degree turn
			// the photo is 1080x1440, which is why the frame and canvas below use h by w.
			int w = camera.getParameters().getPreviewSize().width;
			int h = camera.getParameters().getPreviewSize().height;
				
			Bitmap bmp = yuvToBitmap(data, w, h);
				
			Matrix matrix = new Matrix();
			CameraInfo cameraInfo = new CameraInfo();
			Camera.getCameraInfo(cameraId, cameraInfo);

			// The back camera is turned clockwise and the front one counter-clockwise to match the
			// fixed portrait display.
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				matrix.setRotate(90);
			}
			else {
				matrix.setRotate(-90);
			}
				
			Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

			// The selected frame's large file name, with .png removed, is passed along with the
			// rotated size, h wide and w tall.
			Bitmap rawFrame = loadScaledBitmap(0, frameItems.get(selectedIndex).first.replace(".png", ""), h, w);
			Bitmap composedBitmap = Bitmap.createBitmap(h, w, Config.ARGB_8888);
			Canvas canvas = new Canvas(composedBitmap);
			// The photo is drawn first and the frame on top of it, both from the top-left corner.
			canvas.drawBitmap(rotated, 0, 0, null);
			canvas.drawBitmap(rawFrame, 0, 0, null);
			canvas.save();
			canvas.restore();
			
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
			
			if (!rawFrame.isRecycled()) {
				rawFrame.recycle();
			}
			
			// Saves the composed bitmap to the shared image store with an empty title and
			// description.
			MediaStore.Images.Media.insertImage(getContentResolver(), composedBitmap, "", "");

			// 再度プレビュー開始
			SnapShotActivity.this.camera.startPreview();
			
			// Clearing the flag re-enables the shutter.
			capturing = false;
		}
	};

	// ここから自作関数
	private void takePhoto(View v) {
		
		// Ignores the press when no camera is open or a capture is running, and warns and stops
		// when external storage is not mounted.
		if (camera == null || capturing) {
			return;
		}
		else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showOkDialog(getString(R.string.warningInfo), null);
			return;
		}

		playSound(12);
		
		// 実績の進捗を更新
		ShopDbHelper dbHelper =new ShopDbHelper(getApplicationContext());
		// Sound and achievement progress are recorded before the capture starts.
		dbHelper.updateAchievementProgress(2, true);

		// Set before focusing so a second tap during autofocus is ignored.
		capturing = true;
		focusAndCapture(autoFocusCallback);
	}
	
	private void onImageChanged(int which, View view) {

		// Highlights the gallery item, records its index for capture, and shows that frame over
		// the preview.
		view.setBackgroundColor(Color.parseColor("#AA024DA4"));
		selectedIndex = which;

		showFrame(which);
	}

	private void onItemClicked(View view, int which) {

		// Same handling as onImageChanged, for a tap rather than a scroll change.
		view.setBackgroundColor(Color.parseColor("#AA024DA4"));
		selectedIndex = which;

		showFrame(which);
	}

	private void initPreview() {

		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(surfaceCallback);
		// Making the view visible lets its surface be created, which fires surfaceCreated and
		// opens the camera.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setVisibility(View.VISIBLE);
	}

	private void showFrame(int which) {

		ImageView frameView = findViewById(R.id.frame_view);
		// Decodes the frame's large image from internal storage; if decoding yields null, the
		// overlay is cleared.
		frameView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + "/" + frameItems.get(which).first));
	}

	private void focusAndCapture(AutoFocusCallback callback) {

		// With autofocus, any pending focus is cancelled and the photo is taken from the focus
		// callback; otherwise the next preview frame is taken at once.
		if (supportsAutoFocus()) {
			camera.cancelAutoFocus();
			camera.autoFocus(callback);
		}
		else {
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	private void checkPermissions() {

		int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Both permissions present starts the preview now; otherwise both are requested and the
		// answer arrives in onRequestPermissionsResult.
		if (cameraPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
			initPreview();
		}
		else {
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
		}
	}

	private List loadPurchasedFrames() {

		List frames = new ArrayList<TextPair>();
		
		try {
			ShopDbHelper dbHelper = new ShopDbHelper(getApplicationContext());
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Each purchased row has six frame base names; each non-empty one yields a pair, e.g.
			// base "a" gives "a_l.png" and "a_m.png".
			Cursor c = db.rawQuery("select frame1_file_name, frame2_file_name, frame3_file_name, frame4_file_name, frame5_file_name, frame6_file_name from frame_data where buy_flag = 1;", null);
			c.moveToLast();
			
			int count = c.getCount();
			c.moveToFirst();

			for (int i =0; i < count; i++) {
				for (int j = 0; j < 6; j++) {
					if (!TextUtils.isEmpty(c.getString(j))) {
						TextPair item = new TextPair();
						item.first = c.getString(j) + "_l.png";
						item.second = c.getString(j) + "_m.png";
						frames.add(item);
					}
				}
				
				c.moveToNext();
			}
			
			// On SQLException the frames collected so far are still returned.
			c.close();
			db.close();
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

		return frames;
	}

	private static Bitmap yuvToBitmap(byte[] data, int w, int h) {

		// NV21 のプレビューデータを JPEG 経由で Bitmap に変換する
		YuvImage image = new YuvImage(data, ImageFormat.NV21, w, h, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// RGB_565 keeps two bytes per pixel, half of ARGB_8888.
		image.compressToJpeg(new Rect(0, 0, w, h), 80, out);
		byte[] imageBytes = out.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
	}

	private Size findOptimalSize(List sizes, int width, int height) {

        final double ASPECT_TOLERANCE = 0.1;
        // First pass keeps sizes within 0.1 of the target ratio, e.g. 720x480 (1.5) is 0.167 away
        // from 1.333 and is skipped.
        double targetRatio = (double) width / height;
        if (sizes == null) {
        	return null;
        }
        
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        // Try to find an size match aspect ratio and size
        for (Object obj : sizes) {
        	Camera.Size size = (Camera.Size)obj;
        	double ratio = (double) size.width / size.height;
        	if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
        		continue;
        	}
        	// Strict less-than keeps the earlier size when two are equally close in height.
        	if (Math.abs(size.height - targetHeight) < minDiff) {
        		optimalSize = size;
        		minDiff = Math.abs(size.height - targetHeight);
        	}
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Object obj : sizes) {
            	Camera.Size size = (Camera.Size)obj;
            	if (Math.abs(size.height - targetHeight) < minDiff) {
            		optimalSize = size;
            		minDiff = Math.abs(size.height - targetHeight);
            	}
            }
        }
        return optimalSize;
    }

	private boolean supportsAutoFocus() {

		// Needs both the autofocus feature and a current focus mode of auto or macro; any other
		// mode falls back to direct capture.
		if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
			String focusMode = camera.getParameters().getFocusMode();
			return focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO);
		}

		return false;
	}
	
	private void openDressUp(View view) { 
		
		playSound(2);
		
		Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
		// Passes this class's name as "className" and finishes, so this screen is not kept behind
		// the next one.
		intent.putExtra("className", getComponentName().getClassName());
		startActivity(intent);
		SnapShotActivity.this.finish();
	}
	
	private void openFrameShop(View view) {  

		playSound(0);
		
		Intent intent = new Intent(getApplicationContext(), FrameShopActivity.class);
		intent.putExtra("className", getComponentName().getClassName());
		startActivity(intent);
		SnapShotActivity.this.finish();
	}
	
	// ここからオーバーライド
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.snapshot);
		
		int cameraCount = Camera.getNumberOfCameras();
		CameraInfo cameraInfo = new CameraInfo();
		// cameraId ends on the first back-facing camera, or on the last camera if none faces back;
		// with no cameras it stays 0.
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo( i, cameraInfo );
			cameraId = i;
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		
		surfaceView = findViewById(R.id.surface_view);
		// Kept hidden until initPreview shows it.
		surfaceView.setVisibility(View.INVISIBLE);

		findViewById(R.id.backButton).setOnClickListener(v -> openDressUp(v));
		findViewById(R.id.buyFrameBtn).setOnClickListener(v -> openFrameShop(v));
		findViewById(R.id.shutterBtn).setOnClickListener(v -> takePhoto(v));

		// The seeded frame 0's images ship in assets/frames; they go where the frames are read from.
		try {
			for (String name : getAssets().list("frames")) {
				try (InputStream in = getAssets().open("frames/" + name)) {
					// REPLACE_EXISTING lets each launch overwrite the copies from earlier
					// launches.
					Files.copy(in, new File(getFilesDir(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		frameItems = loadPurchasedFrames();
		// Thumbnail names are taken in frameItems order so gallery positions index frameItems.
		String[] images = new String[frameItems.size()];
		for(int i =0; i < frameItems.size(); i++) {
			images[i] = frameItems.get(i).second;
		}
		
		// 画像ギャラリをセットアップ
		CustomHorizontalScrollView horizontalScrollView = findViewById(R.id.horizontalScrollView);
		FrameGalleryAdapter adapter = new FrameGalleryAdapter(this, images);
		
		horizontalScrollView.setCurrentImageChangeListener((which, view) -> onImageChanged(which, view));
		horizontalScrollView.setOnItemClickListener((view, which) -> onItemClicked(view, which));
		horizontalScrollView.setAdapter(adapter);
		
		showFrame(0);
		applyFontToWindow();
		
		// 広告
		AdRequest adRequest = new AdRequest.Builder().build();
	    AdView adView = findViewById(R.id.ad_imobile);
        adView.loadAd(adRequest);
		
        // ここでカメラのパーミッションチェックを行う
        checkPermissions();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		// 「戻る」を押された時に挙動
		if(keyCode == KeyEvent.KEYCODE_BACK)
		  {
			// Back key does what the back button does, then still passes the event on.
			Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
			intent.putExtra("className", getComponentName().getClassName());
			startActivity(intent);
			SnapShotActivity.this.finish();
		  }

		  return super.onKeyDown(keyCode,event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case permissionRequestCode:
			// An empty result, or any permission not granted, leaves the preview hidden; only full
			// consent starts it.
			if (grantResults.length <= 0) {
				return;
			}

			// 2つとも許可してもらえたか、判定。
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}

			runOnUiThread(() -> initPreview());

			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		((MusicApplication)getApplication()).pauseBgm();
	}
}
