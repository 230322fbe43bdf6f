/*
 * Checks that AppActivity keeps text at scale 1.0 whatever font scale the system reports, both
 * when the scale changes under a running activity and when the activity starts with a large scale.
 * Each test sets a Robolectric font scale of 1.3 and then reads the activity's resources.
 * fontScale must come out as 1.0, and scaledDensity must equal density, which is what a scale of 1
 * gives.
 */
package avector.axmol.cpp;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityFontScaleTest
{
    @Test
    public void fontScaleChangeIsPinnedToOne()
    {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // Both the environment's scale and the configuration passed in are raised to 1.3, so the
        // activity sees the larger scale whichever one it reads.
        RuntimeEnvironment.setFontScale(1.3f);
        Configuration larger = new Configuration(activity.getResources().getConfiguration());
        larger.fontScale = 1.3f;
        controller.configurationChange(larger);

        // Robolectric recreates the activity on a configuration change unless the activity handles
        // that change itself, so the same instance means the change was handled in place.
        assertEquals("the activity stays", activity, controller.get());
        assertEquals(1.0f, activity.getResources().getConfiguration().fontScale, 0f);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.density, metrics.scaledDensity, 0f);
        controller.pause().stop().destroy();
    }

    @Test
    public void largeFontAtStartIsPinnedToOne()
    {
        RuntimeEnvironment.setFontScale(1.3f);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        assertEquals(1.0f, activity.getResources().getConfiguration().fontScale, 0f);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.density, metrics.scaledDensity, 0f);
        controller.pause().stop().destroy();
    }
}
