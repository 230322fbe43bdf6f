/*
 * Stand-in for the Axmol engine's frame layout, the parent of the game's surface and of the views
 * laid over it.
 */
package org.axmol.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class ResizeLayout extends FrameLayout
{
    public ResizeLayout(Context context)
    {
        super(context);
    }
}
