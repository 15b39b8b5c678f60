/*
 * Stand-in for the Google Mobile Ads banner view (no registry serves it; ads are not rebuilt):
 * a plain view that shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }
}
