/*
 * Stand-in for the Google Mobile Ads SDK (not available here): the banner view shows a plain
 * placeholder band once an ad is loaded into it; no ad service is contacted.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Banner view usable from a layout. It has zero height until loadAd is called, then shows a
 * grey band with the text "Anuncio".
 */
public class AdView extends FrameLayout {
    private static final int BAND_HEIGHT_DP = 50;

    /**
     * The placeholder band; null while no ad is loaded.
     */
    private TextView band;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the placeholder band; a second call keeps the band already shown.
     */
    public void loadAd(AdRequest request) {
        // Unlike the SDK, which throws unless ad size and unit id are set, any request loads here.
        if (band != null)
            return;

        int height = Math.round(BAND_HEIGHT_DP * getResources().getDisplayMetrics().density);
        band = new TextView(getContext());
        band.setText("Anuncio");
        band.setGravity(Gravity.CENTER);
        band.setTextColor(Color.DKGRAY);
        band.setBackgroundColor(Color.LTGRAY);
        addView(band, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public boolean isLoaded() {
        return band != null;
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Removes the band, so the view has zero height again.
     */
    public void destroy() {
        removeAllViews();
        band = null;
    }

    /**
     * Without a band the view takes no space, whatever size or padding the layout gives it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (band == null) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
