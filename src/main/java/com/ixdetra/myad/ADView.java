/*
 * Shows one AD as a row inflated from a layout. init adds that row as a child, fills in the icon,
 * title and description, and makes a tap open the ad's package in a store through a market URI.
 * getImage loads the icon bitmap from the app's assets and returns null on any failure, so a
 * failed load leaves the icon empty. Each call to init adds one more child.
 */
package com.ixdetra.myad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ADView extends LinearLayout {

    public ADView(Context context) {
        super(context);
    }

    public ADView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final AD ad) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so inflate returns the layout's own root, which is added by hand
        // on the next line. Its layout params still come from this view.
        View view = inflater.inflate(R.layout.adview, this, false);
        addView(view);

        // A failure here, such as a missing view id or a null ad, is logged and leaves the row
        // partly filled. The click listener below is set either way.
        try {
            ImageView ivIcon = view.findViewById(R.id.iv_icon);
            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvDesc = view.findViewById(R.id.tv_description);

            // When getImage returns null, the image is cleared rather than an exception being
            // thrown.
            ivIcon.setImageBitmap(getImage(ad.icon));
            tvTitle.setText(ad.title);
            tvDesc.setText(ad.description);
        } catch (Exception e) {
            Log.e("ADView", Log.getStackTraceString(e));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                // Without a store app installed this intent has no handler, and a context that is
                // no activity can't start it: startActivity throws, and the tap only logs.
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.packageId)));
                } catch (Exception e) {
                    Log.e("ADView", Log.getStackTraceString(e));
                }
            }
        });

    }

    /**
     * Opens fileName relative to the assets root and decodes it. Undecodable data and any
     * exception both end in null.
     */
    private Bitmap getImage(String fileName) {

        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            is = this.getResources().getAssets().open(fileName);
            bis = new BufferedInputStream(is);
            return BitmapFactory.decodeStream(bis);
        } catch (Exception e) {
            Log.e("ADView", Log.getStackTraceString(e));

        } finally {
            // Errors from either close are ignored, so cleanup never replaces the returned bitmap
            // or the null result.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

}
