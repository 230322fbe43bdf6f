/*
 * Stand-in for the IronSource LevelPlay SDK (plain, for running the app's code under Robolectric):
 * a banner size in dp.
 */
package com.ironsource.mediationsdk;

public class ISBannerSize
{
    public static final ISBannerSize BANNER = new ISBannerSize("BANNER", 320, 50);
    public static final ISBannerSize LARGE = new ISBannerSize("LARGE", 320, 90);
    public static final ISBannerSize RECTANGLE = new ISBannerSize("RECTANGLE", 300, 250);

    private final String description;
    private final int width;
    private final int height;

    public ISBannerSize(String description, int width, int height)
    {
        this.description = description;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString()
    {
        return description + " " + width + "x" + height;
    }

    int getWidth()
    {
        return width;
    }

    int getHeight()
    {
        return height;
    }
}
