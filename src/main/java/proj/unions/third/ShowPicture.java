/*
 * A landscape splash activity registers itself with KK and starts the SDK ads. A worker thread
 * then shows up to two asset images for 1.5 s each and opens VerifyActivity. Images are decoded
 * and scaled off the UI thread and placed into the static layout through runOnUiThread. An image
 * that fails to load is skipped together with its delay.
 */
package proj.unions.third;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import proj.entry.Constant;
import proj.syjt.VerifyActivity;
import proj.unions.general.GameView;
import proj.unions.general.L;
import proj.unions.kakao.KK;

public class ShowPicture extends Activity implements Constant{
	/**
	 * Latest created instance, used by the worker thread and returned by getInstance.
	 */
	private static ShowPicture mActivity = null;
	public static ShowPicture getInstance() { return mActivity;}
	private static RelativeLayout mRelativeLayout = null;
	private static int mWidth = 0;
	private static int mHeight = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		KK.getInstance().setCurActivity(this);
		KK.getInstance().setScreenOrientationLandscape(this);
		mActivity = this;		
		L.init();
		SDKFunc.getInstance().setAds(mActivity);
		showSplash();
	}
	
	/**
	 * The layout and its size are static fields, read by the worker thread. Each splash builds its
	 * own layout and shows it.
	 */
	private void showSplash(){
		// The screen size from KK serves both as the layout size and as the target size when each
		// image is scaled.
		mWidth = KK.getInstance().getWidth();
		mHeight = KK.getInstance().getHeight();
		mRelativeLayout = new RelativeLayout(mActivity);
		mRelativeLayout.setBackgroundColor(Color.BLACK);
		setContentView(mRelativeLayout, new ViewGroup.LayoutParams(mWidth, mHeight));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {					
					// The asset name comes from UnionId_Debug. A missing asset returns false and
					// skips the 1500 ms wait, so with neither image present the thread goes
					// straight to next.
					if (setLogo("/logo_" + ThirdConstDefine.UnionId_Debug + ".png")) 
						Thread.sleep(1500);
					
					if (setLogo("/bg.png")) 
						Thread.sleep(1500);
					next();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
		}).start();
	}
	
	private boolean setLogo(String logoPath){
		Bitmap img = createImage(logoPath);
		if (img != null) {
			// Scaling happens on the worker thread; only view creation and layout changes are
			// posted to the UI thread.
			final Bitmap newImg = GameView.getNewBitmap(mActivity, img, mWidth, mHeight);
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					ImageView bgImage = new ImageView(mActivity);
					bgImage.setImageBitmap(newImg);				
					bgImage.setX(0);
					bgImage.setY(0);				
					// Clearing the layout first makes each image replace the previous one instead
					// of stacking.
					mRelativeLayout.removeAllViews();
					mRelativeLayout.addView(bgImage, new ViewGroup.LayoutParams(mWidth, mHeight));
				}
			});
			return true;
		}
		return false;
	}
	
	private Bitmap createImage(String fileName) {		
		String res;
		// Asset paths are relative, so a leading slash is stripped: "/bg.png" opens "bg.png".
		if (fileName.startsWith("/")) {
			res = fileName.substring(1);			
		} else {
			res = fileName;
		}			
		Bitmap bitmap = null; 
		// Try-with-resources closes the stream. An open failure is printed and null is returned,
		// and setLogo treats that as a missing image; decodeStream may also yield null for
		// undecodable data.
		try (InputStream is = getAssets().open(res)) {
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();  
		}
		return bitmap;		
	}
		
	private void next() {
		// The guard avoids launching after the activity is finishing; finish removes the splash
		// from the back stack.
		if (mActivity != null && !mActivity.isFinishing()) {
			Intent intent = new Intent(mActivity, VerifyActivity.class);
			Bundle bundle = new Bundle();
			long texture_mark = 0;
			// The texture_compress_mask extra is always 0 here.
			bundle.putLong("texture_compress_mask", texture_mark);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
			mActivity.finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Back releases game resources through KK instead of the default finish.
		KK.getInstance().releaseGameRes();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
