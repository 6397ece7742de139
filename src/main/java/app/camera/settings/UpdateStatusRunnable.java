package app.camera.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;

import java.io.ByteArrayInputStream;

import masih.vahida.securitycamera.PreviewActivity;
import masih.vahida.securitycamera.PreviewService;
import masih.vahida.securitycamera.R;

/**
 * Applies one status update from the service to the static state and the preview screen widgets;
 * must run on the UI thread.
 */
public class UpdateStatusRunnable implements Runnable {

	public final PreviewActivity activity;
	public final boolean micOn;
	public final boolean flashOn;	
	public final boolean motionOn;
	public final int vibrateMode;	
	public final byte[] jpegData;	
	public final int batteryLevel;
	public final int width;
	public final int height;
	public final int fps;	
	public final String cameraName;	
	
	public UpdateStatusRunnable(PreviewActivity activity,
			boolean micOn,
			boolean flashOn,	
			boolean motionOn,
			int vibrateMode,	
			byte[] jpegData,	
			int batteryLevel,
			int width,
			int height,
			int fps,	
			String cameraName){
		this.activity = activity;
		this.micOn = micOn;
		this.flashOn = flashOn;
		this.motionOn = motionOn;
		this.vibrateMode = vibrateMode;
		this.jpegData = jpegData;
		this.batteryLevel = batteryLevel;
		this.width = width;
		this.height = height;
		this.fps = fps;
		this.cameraName = cameraName;
	}
	
	@Override
	public void run() {
		
		PreviewService.micOn = this.micOn;
		PreviewService.flashOn = this.flashOn;
		PreviewService.motionOn = this.motionOn;
		PreviewService.vibrateMode = this.vibrateMode; 
	
		try{
			// Null or undecodable data gives a null bitmap; the throw is caught below and the
			// previous image stays.
			Bitmap originalImage = BitmapFactory.decodeStream(new ByteArrayInputStream(this.jpegData));
			Matrix matrix = new Matrix();
			
			// An identity matrix makes this an unscaled copy of the decoded image.
			Bitmap scaledImage = Bitmap.createBitmap(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(), matrix, true);
			
			this.activity.imageView.setVisibility(View.VISIBLE);
			this.activity.imageView.setImageBitmap(scaledImage);
			this.activity.noImageText.setVisibility(View.INVISIBLE);
		}catch(Exception e){
			// Errors are ignored
		}
		
		try{
			this.activity.batteryText.setVisibility(View.VISIBLE);
			// For example, batteryLevel 80 shows "80%".
			this.activity.batteryText.setText(this.batteryLevel + "%");
		}catch(Exception e){
			// Errors are ignored
		}
		
		try{
			this.activity.imageSizeText.setVisibility(View.VISIBLE);
			String motionText = this.motionOn ? "On" : "Off";
			// For example, 640, 480 and 15 give "640x480 15Fps Vol:" then the volume level and "
			// Motion:On".
			String newStatus = this.width + "x" + this.height + " " + fps + "Fps Vol:" + this.activity.volumeLevel + "  Motion:" + motionText;
			this.activity.imageSizeText.setText(newStatus);
			
			// A null lastStatusText throws here and is swallowed, leaving it null.
			if(!this.activity.lastStatusText.equals(newStatus)){
				this.activity.lastStatusText = newStatus;
			}
			
		}catch(Exception e){
			// Errors are ignored
		}
		

		try{
			this.activity.cameraNameText.setVisibility(View.VISIBLE);
			this.activity.cameraNameText.setText(this.cameraName);
		}catch(Exception e){
			// Errors are ignored
		}
		
		try{
			
			this.activity.camSwitchButton.setVisibility(View.VISIBLE);
			
			this.activity.flashButton.setVisibility(View.VISIBLE);
			
			// Reads the static value set above, so icons match this update.
			if(PreviewService.flashOn){
				this.activity.flashButton.setBackgroundResource(R.drawable.flash_on);
			} else {
				this.activity.flashButton.setBackgroundResource(R.drawable.flash_off);
			}
			
			this.activity.micButton.setVisibility(View.VISIBLE);
			
			if(PreviewService.micOn){
				this.activity.micButton.setBackgroundResource(R.drawable.mic_on_icon2);
			} else {
				this.activity.micButton.setBackgroundResource(R.drawable.mic_off_icon2);
			}
			
			this.activity.vibrateButton.setVisibility(View.VISIBLE);
			this.activity.settingButton.setVisibility(View.VISIBLE);
			this.activity.pttButton.setVisibility(View.VISIBLE);
		
		}catch(Exception e){
			// Errors are ignored
		}			
	}
}
