package com.dranerel.aptrentchart;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdetra.myad.MyADHelper;

/**
 * Stand-in for the ad network, which is not rebuilt here: the activity's ad slot and the
 * interstitial show the house ads of com.ixdetra.myad instead.
 */
public class ADHelper {

    private static Dialog interstitial;

    public static void settingAdmob(Activity activity) {
        MyADHelper.instance().build(activity, (ViewGroup) activity.findViewById(R.id.ll_ad));
    }

    /** Prepares a house-ad interstitial for the activity; none when there is no ad to show. */
    public static void loadAdmobInterstitialAd(Activity activity) {
        FrameLayout content = new FrameLayout(activity);
        MyADHelper.instance().build(activity, content);
        interstitial = null;
        // The dialog is made only when build added a view to the container. An empty build leaves
        // no interstitial.
        if (content.getChildCount() > 0) {
            interstitial = new Dialog(activity);
            interstitial.setOwnerActivity(activity);
            interstitial.setContentView(content);
        }
    }

    public static void displayInterstitial(Activity activity) {
        // Shows at most once, and only for the activity it was built for. A dialog built for
        // another activity is kept but not shown.
        if (interstitial != null && interstitial.getOwnerActivity() == activity) {
            interstitial.show();
            interstitial = null;
        }
    }
}
