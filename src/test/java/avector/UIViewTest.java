/*
 * Robolectric tests of the UIView bridge, which adds views to the engine's root FrameLayout, shows
 * or hides them, and removes them by an integer tag. Before each test, start builds an
 * AppActivity, so AxmolEngine.getLayout returns that activity's layout; close then tears the
 * activity down. The first test calls the bridge from a separate thread and drains the main
 * looper, so it checks the work the bridge posted. The second test calls on the test thread and
 * asserts with no idle in between, so each outcome there must be in effect when its call returns.
 */
package avector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import avector.axmol.cpp.AppActivity;

import org.axmol.lib.AxmolEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UIViewTest
{
    private ActivityController<AppActivity> controller;
    private FrameLayout layout;

    @Before
    public void start()
    {
        // setup takes the activity through create, start and resume, and the engine's layout is
        // read only after that.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        layout = AxmolEngine.getLayout();
    }

    /** Closes the activity, whose local receiver would otherwise outlive the test. */
    @After
    public void close()
    {
        controller.pause().stop().destroy();
    }

    /** Runs a call on another thread, as the game calls from its own, then runs what it posted. */
    private static void onGameThread(Runnable call) throws InterruptedException
    {
        // join waits until the call has returned on the other thread, so anything it posted is
        // already queued when idle drains the main looper and the assertions that follow can see
        // it.
        Thread game = new Thread(call);
        game.start();
        game.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewIsAddedHiddenShownAndRemovedByItsTag() throws InterruptedException
    {
        View view = new View(layout.getContext());
        // A one-element array carries the tag out of the lambda, because a lambda can capture only
        // effectively final locals.
        int[] tag = new int[1];
        onGameThread(() -> tag[0] = UIView.addView(view, new FrameLayout.LayoutParams(120, 40)));
        assertSame(layout, view.getParent());
        // The 120 comes from the LayoutParams passed in, which shows that the view keeps the
        // params it was given.
        assertEquals(120, view.getLayoutParams().width);

        // Hiding is expected to give GONE, not INVISIBLE.
        onGameThread(() -> UIView.setVisible(tag[0], false));
        assertEquals(View.GONE, view.getVisibility());
        onGameThread(() -> UIView.setVisible(tag[0], true));
        assertEquals(View.VISIBLE, view.getVisibility());

        onGameThread(() -> UIView.removeView(tag[0]));
        assertNull(view.getParent());
    }

    @Test
    public void tagsCountUpAndUnknownTagsAreIgnored()
    {
        View first = new View(layout.getContext());
        View second = new View(layout.getContext());
        // With null params the view is expected to get MATCH_PARENT width. Tags count up: if the
        // first add returns n, the next returns n + 1.
        int tag = UIView.addView(first, null);
        assertEquals(tag + 1, UIView.addView(second, null));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, first.getLayoutParams().width);

        UIView.removeView(tag);
        assertNull(first.getParent());
        // The tag is no longer held here, so the second removal and the setVisible are expected to
        // do nothing and to leave the other view attached.
        UIView.removeView(tag);
        UIView.setVisible(tag, false);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertSame(layout, second.getParent());
    }
}
