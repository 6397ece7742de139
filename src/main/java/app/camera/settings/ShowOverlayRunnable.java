package app.camera.settings;

import android.view.View;

import masih.vahida.securitycamera.PreviewActivity;

/**
 * Makes the mic animation visible; must run on the UI thread.
 */
public class ShowOverlayRunnable implements Runnable {

	public final PreviewActivity activity;

	public ShowOverlayRunnable(PreviewActivity activity){
		this.activity = activity;		
	}
	
	@Override
	public void run() {
		this.activity.micAnimation.setVisibility(View.VISIBLE);
	}
}
