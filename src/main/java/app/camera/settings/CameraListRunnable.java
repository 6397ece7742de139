package app.camera.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import app.camera.settings.list.ListItemAdapter;
import masih.vahida.securitycamera.PreviewActivity;
import masih.vahida.securitycamera.PreviewService;
import masih.vahida.securitycamera.R;

/**
 * Ends the wait state and lists online cameras, or shows a toast when none are online.
 */
public class CameraListRunnable implements Runnable {

	public final PreviewActivity activity;
	public final String[] names;
	public final ArrayList cameras;
	
	public CameraListRunnable(PreviewActivity activity, String[] names, ArrayList cameras){
		this.activity = activity;
		this.names = names;
		this.cameras = cameras;
	}
	
	@Override
	public void run() {
	
		// Dismissal and timer cancel happen before the empty check, so the wait ends in both
		// branches.
		this.activity.progressDialog.dismiss();
		this.activity.connectionTimeoutTimer.cancel();
		
		if(names.length > 0){

			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			View listView = this.activity.getLayoutInflater().inflate(R.layout.activity_camera_list, null);
			builder.setView(listView);
			builder.setTitle(this.activity.getResources().getString(R.string.CAMERA_LIST_TITLE));
			final AlertDialog dialog = builder.create();
			dialog.show();
			
			ListView listview = (ListView) listView.findViewById(R.id.Camera_List_View);
			ListItemAdapter adapter = new ListItemAdapter(this.activity, cameras);
			listview.setAdapter(adapter);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try{
						// The list position indexes names directly, so cameras and names must
						// share order and length.
						PreviewService.selectedCameraId = names[position];
						activity.streamRequestTimer.start();
					}catch(Exception e){}
					dialog.dismiss();
				}
			});
		}else{
			Toast.makeText(this.activity, R.string.NO_ONLINE_CAMERA, Toast.LENGTH_LONG).show();
		}
	}
}
