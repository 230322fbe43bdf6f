/*
 * Stand-in for the Axmol engine's activity (the engine itself is native and not part of this
 * project). It hosts the engine's frame layout with no GL surface, and hands activity results on
 * to the listeners registered with AxmolEngine.
 */
package org.axmol.lib;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

public class AxmolActivity extends AppCompatActivity
{
    protected ResizeLayout mFrameLayout;
    protected boolean landscapePortrait;
    private boolean mEnableVirtualButton = true;

    public void setEnableVirtualButton(boolean value)
    {
        mEnableVirtualButton = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AxmolEngine.init(this);
        mFrameLayout = new ResizeLayout(this);
        setContentView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The size in pixels of the engine's layout: width in res[0], height in res[1]. */
    public void getSurfaceViewResolution(int[] res)
    {
        res[0] = mFrameLayout.getWidth();
        res[1] = mFrameLayout.getHeight();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        for (PreferenceManager.OnActivityResultListener listener : AxmolEngine.getOnActivityResultListeners())
        {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
