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

import masih.vahida.securitycamera.PreviewActivity;
import masih.vahida.securitycamera.R;

/**
 * Preview-screen twin of the camera popup: message, web page, and a go action opening a link or
 * store listing.
 */
public class PreviewPopupPageRunnable implements Runnable {

	public final PreviewActivity activity;
	public final String title;
	public final String message;
	public final String url;
	public final String backText;
	public final String goText;
	public final String action;
	public final String target;
	
	public PreviewPopupPageRunnable(PreviewActivity activity, String title, String message, String url, String backText, String goText, String action, String target){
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
		dialog.show();
			
		Button rtnButton = (Button) messageView.findViewById(R.id.popup_rtn);
		Button goButton = (Button) messageView.findViewById(R.id.popup_go);
		
		TextView msgTextView = (TextView) messageView.findViewById(R.id.popup_txt);
		WebView webView = (WebView) messageView.findViewById(R.id.popup_web);
		
		msgTextView.setText(message);
		
		webView.setWebViewClient(new WebViewClient());
		webView.setInitialScale(1);
		// Scale 1 with overview mode and wide viewport fits the whole page width into the dialog.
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
				
				// Only the exact text "link" opens a URL; everything else is treated as a store
				// package id. A null action throws.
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
				// The dialog closes after either branch, even when no store app exists.
				dialog.dismiss();				
			}
		});
	}
}
