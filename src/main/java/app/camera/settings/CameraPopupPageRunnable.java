package app.camera.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import masih.vahida.securitycamera.CameraViewActivity;
import masih.vahida.securitycamera.R;

/**
 * Shows a page dialog with a message and web content. Go either opens a link or a store listing,
 * depending on the action.
 */
public class CameraPopupPageRunnable implements Runnable {

	public final CameraViewActivity activity;
	public final String title;
	public final String message;
	public final String url;
	public final String backText;
	public final String goText;
	public final String action;
	public final String target;
	
	public CameraPopupPageRunnable(CameraViewActivity activity, String title, String message, String url, String backText, String goText, String action, String target){
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.url = url;
		this.backText = backText;
		this.goText = goText;
		this.action = action;
		this.target = target;
	}
	
	@Override
	public void run() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View messageView = activity.getLayoutInflater().inflate(R.layout.activity_popup_page, null);
		builder.setView(messageView);
		
		builder.setTitle(title);
		final AlertDialog dialog = builder.create();
		// The dialog is shown before its views are filled in; the inflated view is already
		// attached, so the lookups succeed.
		dialog.show();
			
		Button rtnButton = (Button) messageView.findViewById(R.id.popup_rtn);
		Button goButton = (Button) messageView.findViewById(R.id.popup_go);
		
		TextView msgTextView = (TextView) messageView.findViewById(R.id.popup_txt);
		WebView webView = (WebView) messageView.findViewById(R.id.popup_web);
		
		msgTextView.setText(message);
		
		webView.setWebViewClient(new WebViewClient());
		// Scale 1 with overview mode and wide viewport fits the whole page width into the dialog.
		webView.setInitialScale(1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.loadUrl(url);
		
		rtnButton.setText(backText);
		goButton.setText(goText);
		
		rtnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();				
			}
		});
		
		goButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only the exact text "link" opens the target as a URL; any other action,
				// including unknown values, treats the target as a store package id. A null action
				// throws here.
				if(action.equals("link")){
					activity.openUrl(target);
				}else{
					Uri uri = Uri.parse(new StringBuilder("market://details?id=").append(target).toString());

					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

				    try {
				      activity.startActivity(goToMarket);
				    } catch (ActivityNotFoundException e) {
				      Toast.makeText(activity,
				          " unable to find market app", Toast.LENGTH_LONG).show();
				    }					
				}				
				// The dialog closes after either branch, including when no store app was found.
				dialog.dismiss();				
			}
		});
	}
}
