/*
 * Handles acceptance of the privacy policy: stores it in preferences, dismisses the dialog, then
 * calls setupBilling on the activity.
 */
package app.connect;

import android.app.AlertDialog;
import android.view.View;

import app.prefs.PrefsManager;
import masih.vahida.securitycamera.splash.ConnectingActivity;

public class AcceptClickListener implements View.OnClickListener {
    public final ConnectingActivity activity;
    public final AlertDialog dialog;

    public AcceptClickListener(ConnectingActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The flag is committed before billing setup starts.
        PrefsManager.getInstance(activity).setPrivacyAccepted(true);

        dialog.dismiss();

        activity.setupBilling();
    }
}
