/*
 * Stand-in for the Google Mobile Ads SDK (plain, for running the app's code under Robolectric):
 * a banner size in dp, turned into pixels with the display density of the context given.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize
{
    /** A width that spans the whole screen. */
    public static final int FULL_WIDTH = -1;
    /** A height picked from the screen height, as smart banners have. */
    private static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    private AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * A banner anchored to the screen edge. A width of zero or less means the screen width. The
     * height keeps the 320 x 50 ratio (width / 6.4), held between 50 and 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthDp = width > 0 ? width : Math.round(dm.widthPixels / dm.density);
        int heightDp = Math.max(50, Math.min(90, Math.round(widthDp / 6.4f)));
        return new AdSize(widthDp, heightDp);
    }

    /**
     * A banner placed among content, sized for landscape. A width of zero or less means the screen
     * width. The height is width / 6.4, at least 50 dp and at most the landscape screen height.
     */
    public static AdSize getLandscapeInlineAdaptiveBannerAdSize(Context context, int width)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthDp = width > 0 ? width : Math.round(dm.widthPixels / dm.density);
        int landscapeHeightDp = Math.round(Math.min(dm.widthPixels, dm.heightPixels) / dm.density);
        int heightDp = Math.max(50, Math.min(landscapeHeightDp, Math.round(widthDp / 6.4f)));
        return new AdSize(widthDp, heightDp);
    }

    /** The width in dp; FULL_WIDTH for a size that spans the screen. */
    public int getWidth()
    {
        return width;
    }

    /** The height in dp; negative for a size whose height follows the screen. */
    public int getHeight()
    {
        return height;
    }

    public int getWidthInPixels(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (width == FULL_WIDTH)
        {
            return dm.widthPixels;
        }
        return Math.round(width * dm.density);
    }

    /**
     * An automatic height is 32 dp on screens up to 400 dp high, 50 dp up to 720 dp, else 90 dp.
     */
    public int getHeightInPixels(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int heightDp = height;
        if (height == AUTO_HEIGHT)
        {
            float screenHeightDp = dm.heightPixels / dm.density;
            heightDp = screenHeightDp <= 400 ? 32 : (screenHeightDp <= 720 ? 50 : 90);
        }
        return Math.round(heightDp * dm.density);
    }
}
