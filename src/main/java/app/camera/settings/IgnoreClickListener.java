package app.camera.settings;

import android.content.DialogInterface;

import masih.vahida.securitycamera.PreviewActivity;

/**
 * Any button press just closes the dialog with no other effect.
 */
public class IgnoreClickListener implements DialogInterface.OnClickListener {

	public IgnoreClickListener(PreviewActivity activity){
		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No action
	}
}
