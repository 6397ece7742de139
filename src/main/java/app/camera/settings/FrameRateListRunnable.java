package app.camera.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import app.camera.settings.list.ListItemAdapter;
import masih.vahida.securitycamera.PreviewActivity;
import masih.vahida.securitycamera.R;

/**
 * Lists frame rates; without purchase only positions 2 and up can be chosen.
 */
public class FrameRateListRunnable implements Runnable {

	public final PreviewActivity activity;
	public final ArrayList frameRates;
	
	public FrameRateListRunnable(PreviewActivity activity, ArrayList frameRates){
		this.activity = activity;
		this.frameRates = frameRates;
	}
	
	@Override
	public void run() {
	
		if(this.frameRates.size() > 0){

			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			View listView = this.activity.getLayoutInflater().inflate(R.layout.activity_camera_list, null);
			builder.setView(listView);
			builder.setTitle(this.activity.getResources().getString(R.string.FRAME_RATE_LIST_TITLE));
			final AlertDialog dialog = builder.create();
			dialog.show();
			
			ListView listview = (ListView) listView.findViewById(R.id.Camera_List_View);
			ListItemAdapter adapter = new ListItemAdapter(this.activity, this.frameRates);
			listview.setAdapter(adapter);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
					// Positions 0 and 1 are restricted, so order in frameRates decides what is
					// free.
					if((FrameRateListRunnable.this.activity.isPurchased) || (position > 1)){
						try{
							FrameRateListRunnable.this.activity.previewService.setFrameRate(position);
						}catch(Exception e){}
					}else{
						FrameRateListRunnable.this.activity.showDemoDialog();
					}
					
					dialog.dismiss();
				}
			});
		}else{
			// An empty list reuses the no-camera message.
			Toast.makeText(this.activity, R.string.NO_ONLINE_CAMERA, Toast.LENGTH_LONG).show();
		}
	}
}
