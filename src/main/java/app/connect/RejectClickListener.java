/*
 * Handles rejection of the privacy policy by showing a second dialog with the reject text; its
 * only button closes that dialog and finishes the activity.
 */
package app.connect;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import masih.vahida.securitycamera.R;
import masih.vahida.securitycamera.splash.ConnectingActivity;

public class RejectClickListener implements View.OnClickListener {
    public final ConnectingActivity activity;

    public RejectClickListener(ConnectingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_dialog, null);
        builder.setView(dialogView);
        builder.setTitle(activity.getResources().getString(R.string.PRIVACY_POLICY2));
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Not cancelable, so back presses and outside taps do nothing and the OK button is the
        // only way out.
        dialog.setCancelable(false);
        Button ok_Button = (Button) dialogView.findViewById(R.id.Dialog_Ok_Button);
        TextView dialogText = (TextView) dialogView.findViewById(R.id.Dialog_Text_View);
        dialogText.setText(activity.getResources().getString(R.string.PRIVACY_POLICY_REJECT_TEXT));
        ok_Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Nothing is written to preferences on this path.
                activity.finish();
            }
        });
    }
}
