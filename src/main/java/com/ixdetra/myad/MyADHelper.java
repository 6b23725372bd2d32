/*
 * Picks a random ad from the bundled ads.json asset and shows it in a container. build clears the
 * container and adds the view made by createAD. createAD loads and filters the JSON into adList on
 * its first call and reuses that list on later calls. It reaches the list through the one shared
 * object that instance() creates lazily and without locking. The language filter is applied only
 * when the list is loaded.
 */
package com.ixdetra.myad;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyADHelper {

    private ArrayList<AD> adList;
    private static MyADHelper helper;

    public static MyADHelper instance() {
        if (helper == null) {
            helper = new MyADHelper();
        }
        return helper;
    }

    /**
     * Removing old views first means repeated calls replace the ad rather than stacking ads. If
     * createAD returns null, addView throws, the error is logged, and the container is left empty.
     */
    public void build(Context context, ViewGroup adContainer) {
        try {
            adContainer.removeAllViews();
            View adview = createAD(context);
            adContainer.addView(adview);
        } catch (Exception e) {
            Log.e("ADHelper", Log.getStackTraceString(e));
        }
    }

    private View createAD(Context context) {

        try {

            // The two display names are both rendered in the default locale, so comparing them
            // works as a language check. A device set to any Korean locale gets equal names and
            // selects "ko"; every other language selects "en".
            String lang = "en";
            String curLang = Locale.KOREAN.getDisplayLanguage();
            Configuration config = context.getResources().getConfiguration();
            String systemLang = config.locale.getDisplayLanguage();
            if (curLang.equals(systemLang)) {
                lang = "ko";
            }
            Log.i("MyADHelper", "lang=" + lang);

            ADView adview = new ADView(context);

            // The list is created before the file is read, so the asset is read at most once per
            // helper. The language picked on that first call decides the list for good.
            if (adList == null) {

                adList = new ArrayList<AD>();
                AssetManager assets = adview.getResources().getAssets();
                BufferedReader reader = null;
                try {

                    reader = new BufferedReader(new InputStreamReader(assets.open("ads.json")));
                    String line = "";
                    String data = "";
                    // The lines are joined with newlines so the whole asset can be parsed as one
                    // JSON array.
                    while ((line = reader.readLine()) != null) {
                        data += line + '\n';
                    }
                    JSONArray root = new JSONArray(data);
                    for (int i = 0; i < root.length(); i++) {
                        JSONObject row = root.getJSONObject(i);
                        // Every row needs all six string keys. getString throws on a missing key,
                        // which stops the load and makes createAD return null.
                        String language = row.getString("lang");
                        String icon = row.getString("icon");
                        String packageId = row.getString("package");
                        String title = row.getString("title");
                        String description = row.getString("description");
                        String usage = row.getString("usage");
                        if (lang.equals(language)) {
                            // Rows for the running app's own package are skipped, as are rows
                            // whose usage isn't exactly "Y", so an app never shows an ad for
                            // itself.
                            if (!context.getPackageName().equals(packageId) && "Y".equals(usage)) {
                                adList.add(new AD(icon, packageId, title, description));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("MyADHelper", Log.getStackTraceString(e));
                    return null;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            Random r = new Random();
            // With no matching rows, nextInt(0) throws, and the outer catch logs the error and
            // returns null. With three ads, n is 0, 1 or 2.
            int n = r.nextInt(adList.size());
            AD ad = adList.get(n);
            adview.init(ad);

            return adview;

        }  catch (Exception e) {
            Log.e("ADHelper", Log.getStackTraceString(e));
            return null;
        }
    }
}
