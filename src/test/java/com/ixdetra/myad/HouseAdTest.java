/*
 * Checks the house-ad slot under Robolectric: which row of the packaged ads.json reaches a screen,
 * what a click on it starts, and what happens when no row fits. Each test first clears
 * MyADHelper's static helper, so ads are chosen anew for that test's device language and package.
 * The English and Korean cases use the app's own assets. The last case swaps in resources over a
 * temporary zip, so the helper parses rows that must all be rejected.
 */
package com.ixdetra.myad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranerel.aptrentchart.ADHelper;
import com.dranerel.aptrentchart.SelaptActivity;
import com.dranerel.aptrentchart.fragments.FragmentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {

    @Before
    public void freshParse() throws Exception {
        // The static field outlives a test. Clearing it keeps parsed ads from carrying over, so
        // the ko-qualified test gets its own language.
        Field helper = MyADHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    private static String title(View slot) {
        return ((TextView) slot.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void fragmentsSlotAndBackPressInterstitialShowTheEnglishAdThatOpensItsStorePage() {
        // Every extra the activity reads is supplied, so setup runs through to filling the slot.
        Intent intent = new Intent().putExtra("local_code", "11110").putExtra("apt_name", "a")
                .putExtra("apt_address", "").putExtra("search_months", 1).putExtra("apt_gubun", "연립");
        FragmentsActivity activity = Robolectric.buildActivity(FragmentsActivity.class, intent).setup().get();
        ViewGroup slot = activity.findViewById(com.dranerel.aptrentchart.R.id.ll_ad);
        // The slot ends up with a single ADView, whose title, description and icon come from the
        // English row.
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof ADView);
        assertEquals("Home Budget", title(slot));
        assertEquals("Keep track of monthly housing costs.",
                ((TextView) slot.findViewById(R.id.tv_description)).getText().toString());
        assertNotNull(((ImageView) slot.findViewById(R.id.iv_icon)).getDrawable());

        ((ViewGroup) slot.getChildAt(0)).getChildAt(0).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixdetra.sample.en", store.getDataString());
        // From here on, startActivity fails when no activity can take the intent. The second click
        // must then start nothing and not throw.
        shadowOf(activity.getApplication()).checkActivities(true); // no store app
        ((ViewGroup) slot.getChildAt(0)).getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The interstitial shows the same English ad, inside a dialog.
        ADHelper.displayInterstitial(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Home Budget", title(dialog.getWindow().getDecorView()));
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanDeviceShowsTheKoreanAd() {
        // The ko qualifier alone switches the chosen row to the Korean one, on a different screen.
        Activity activity = Robolectric.setupActivity(SelaptActivity.class);
        assertEquals("우리집 가계부", title(activity.findViewById(com.dranerel.aptrentchart.R.id.ll_ad)));
    }

    @Test
    public void rowsOfOwnPackageUsageNotYOrOtherLanguageAreSkippedAndEmptyTheSlot() throws Exception {
        // The zip needs only assets/ads.json, because addAssetPath reads it like an APK's assets.
        File apk = File.createTempFile("ads", ".zip");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/ads.json"));
            // Three rows, each rejected for one reason: the first names the context's own package,
            // the second has usage N, and the third is Korean on a default English device.
            zip.write(("[" + row("en", "own.app", "Y") + "," + row("en", "other.n", "N") + ","
                    + row("ko", "other.ko", "Y") + "]").getBytes(StandardCharsets.UTF_8));
        }
        Activity activity = Robolectric.setupActivity(Activity.class);
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Resources base = activity.getResources();
        Resources res = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
        // The overrides give the helper the zip's assets and the package name own.app, so the
        // first row counts as the app itself.
        Context context = new ContextWrapper(activity) {
            @Override public Resources getResources() { return res; }
            @Override public String getPackageName() { return "own.app"; }
        };
        LinearLayout slot = new LinearLayout(activity);
        // A placeholder child proves that the slot is emptied when no row is left, not just left
        // as it was.
        slot.addView(new View(activity));
        MyADHelper.instance().build(context, slot);
        assertEquals(0, slot.getChildCount());
    }

    /**
     * Builds one ad row as a JSON object. Only lang, package and usage vary; icon, title and
     * description are fixed.
     */
    private static String row(String lang, String pkg, String usage) {
        return "{\"lang\":\"" + lang + "\",\"icon\":\"i.png\",\"package\":\"" + pkg
                + "\",\"title\":\"t\",\"description\":\"d\",\"usage\":\"" + usage + "\"}";
    }
}
