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
 * Lists resolutions; non-purchased users can only pick those whose value is under 330.
 */
public class ResolutionListRunnable implements Runnable {

	public final PreviewActivity activity;
	public final int[] resolutions;
	public final ArrayList items;
	
	public ResolutionListRunnable(PreviewActivity activity, int[] resolutions, ArrayList items){
		this.activity = activity;
		this.resolutions = resolutions;
		this.items = items;
	}
	
	@Override
	public void run() {
	
		if(this.resolutions.length > 0){

			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			View listView = this.activity.getLayoutInflater().inflate(R.layout.activity_camera_list, null);
			builder.setView(listView);
			builder.setTitle(this.activity.getResources().getString(R.string.RESOLUTION_LIST_TITLE));
			final AlertDialog dialog = builder.create();
			dialog.show();
			
			ListView listview = (ListView) listView.findViewById(R.id.Camera_List_View);
			ListItemAdapter adapter = new ListItemAdapter(this.activity, items);
			listview.setAdapter(adapter);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position indexes resolutions, so items must match resolutions in order and
					// length.
					if((ResolutionListRunnable.this.activity.isPurchased) || (ResolutionListRunnable.this.resolutions[position] < 330)){
						try{
							// Failures from the service call are ignored, and the dialog still
							// closes.
							ResolutionListRunnable.this.activity.previewService.setResolution(position);
						}catch(Exception e){}
					}else{
						ResolutionListRunnable.this.activity.showDemoDialog();
					}
					dialog.dismiss();
				}
				
			});
		}else{
			// Shows the no-camera message when the list is empty.
			Toast.makeText(this.activity, R.string.NO_ONLINE_CAMERA, Toast.LENGTH_LONG).show();
		}
	}
}
