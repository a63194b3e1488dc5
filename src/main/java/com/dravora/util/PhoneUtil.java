package com.dravora.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtil {

    /**
     * Opens the dialer with the number filled in; the user places the call, so no call
     * permission is needed.
     */
    public static void callPhoneNOAct(Activity activity, String number) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no dialer for " + number);
        }
    }
}
