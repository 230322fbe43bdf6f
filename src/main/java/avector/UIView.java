/*
 * Keeps views created for native code on top of the game's FrameLayout and lets native code
 * address them by integer tag. addView hands out the tag at once but adds the view later on the UI
 * thread. removeView and setVisible also run there, so the tag map and the layout are touched only
 * on that thread. init must receive the layout before the first queued add runs.
 */
package avector;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.axmol.lib.AxmolEngine;

public class UIView
{
    private static int m_iViewTag = 1;
    static private final SparseArray<View> m_Views = new SparseArray<>();
    static private FrameLayout m_Layout;

    static public int addView(final View view, ViewGroup.LayoutParams layoutParams)
    {
        final int iViewTag = m_iViewTag;
        AppCompatActivity activity = AxmolEngine.getActivity();
        activity.runOnUiThread(() -> addViewOnUiThread(layoutParams, view, iViewTag));
        // Returns the value captured above and then advances the counter; tags start at 1, so the
        // first view gets 1 and the second gets 2.
        return m_iViewTag++;
    }

    private static void addViewOnUiThread(ViewGroup.LayoutParams layoutParams, View newView, int iViewTag)
    {
        if (layoutParams == null)
        {
            m_Layout.addView(newView);
        }
        else
        {
            m_Layout.addView(newView, layoutParams);
        }
        m_Views.put(iViewTag, newView);
    }

    static public void init(FrameLayout layout)
    {
        m_Layout = layout;
    }

    static public void removeView(final int iViewTag)
    {
        AppCompatActivity activity = AxmolEngine.getActivity();
        activity.runOnUiThread(
            () ->
            {
                View view = m_Views.get(iViewTag);
                // Unknown or already removed tags are ignored; setVisible below does the same.
                if (view != null)
                {
                    m_Views.remove(iViewTag);
                    m_Layout.removeView(view);
                }
            });
    }

    static public void setVisible(final int iViewTag, final boolean bVisible)
    {
        AppCompatActivity activity = AxmolEngine.getActivity();
        activity.runOnUiThread(
            () ->
            {
                View view = m_Views.get(iViewTag);
                if (view != null)
                {
                    // GONE, not INVISIBLE, so a hidden view also gives up its space in the layout.
                    view.setVisibility(bVisible ? View.VISIBLE : View.GONE);
                }
            });
    }
}
