/*
 * Stand-in for the app store's billing service, which cannot be had here. It always answers that
 * the full version is not bought; only a test's own call to setPurchasedForTest says otherwise.
 */
package app.billing;

import android.content.Context;

public final class Billing {
    private static boolean purchased = false;

    public static boolean isFullVersionPurchased(Context context) {
        return purchased;
    }

    public static void setPurchasedForTest(boolean value) {
        purchased = value;
    }
}
