/*
 * Robolectric tests that open the image chooser through ImagePicker.openImagePicker on a live
 * AppActivity, answer it the way Android would, and check what reaches the native game. The
 * NativeCalls rule records every native call printed during a test, and result() reduces the last
 * ImagePickerResult call to its format and size. jpeg() writes real JPEG files carrying an EXIF
 * orientation, so the tests can check turning, mirroring and scaling. start() and close() build
 * and tear down a fresh activity around each test.
 */
package avector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import avector.axmol.cpp.AppActivity;

import com.pelrivan.worldcupmj16.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest
{
    @Rule
    public NativeCalls natives = new NativeCalls();

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start()
    {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** Closes the activity, whose local receiver would otherwise outlive the test. */
    @After
    public void close()
    {
        controller.pause().stop().destroy();
    }

    private void pick(int resultCode, Uri picked)
    {
        // Without the flag, a pick asks for multiple selection.
        pick(true, resultCode, picked);
    }

    /** Opens the chooser as the game does and answers it with the given result. */
    private void pick(boolean multiSelect, int resultCode, Uri picked)
    {
        ImagePicker.openImagePicker(multiSelect);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals("image/*", chooser.intent.getType());
        // A null picked URI gives a null result Intent, which is what a cancelled chooser returns.
        shadowOf(activity).receiveResult(chooser.intent, resultCode, picked == null ? null : new Intent().setData(picked));
        // Runs the tasks queued on the main looper, so the picked result has been handled before
        // the test makes its assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A real JPEG file of the given size, with the given EXIF orientation. */
    private Uri jpeg(int width, int height, int orientation) throws IOException
    {
        File file = File.createTempFile("picked", ".jpg", activity.getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is written into the saved file in place, after compress has produced
        // the JPEG.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    private String result()
    {
        // Only the last ImagePickerResult call counts. This stays null if the picker never called
        // the game.
        String last = null;
        for (String call : natives.calls())
        {
            if (call.startsWith("avector.ImagePicker.ImagePickerResult("))
            {
                // Drops the call name and the byte count, which varies with the encoder. For
                // example, "avector.ImagePicker.ImagePickerResult(52341 bytes, jpeg 819x2048)"
                // becomes "(jpeg 819x2048)".
                last = call.replaceFirst(".*\\((\\d+ bytes, )?", "(");
            }
        }
        return last;
    }

    @Test
    public void pickedPhotoReachesTheGameTurnedAndScaled() throws IOException
    {
        pick(Activity.RESULT_OK, jpeg(3000, 1200, ExifInterface.ORIENTATION_ROTATE_90));
        // The 90 degree turn makes 3000x1200 into 1200x3000. Scaling the longer side down to 2048
        // gives 1200 × 2048 / 3000 = 819.2, which becomes 819.
        assertEquals("(jpeg 819x2048)", result());
        // Empties the capture, so the next result can only come from the second pick.
        natives.clear();
        pick(false, Activity.RESULT_OK, jpeg(300, 100, ExifInterface.ORIENTATION_NORMAL));
        assertEquals("a single pick too", "(jpeg 300x100)", result());
    }

    @Test
    public void smallImageKeepsItsSizeAndMirroringKeepsItsSides() throws IOException
    {
        pick(Activity.RESULT_OK, jpeg(300, 100, ExifInterface.ORIENTATION_NORMAL));
        assertEquals("(jpeg 300x100)", result());
        // A horizontal mirror keeps width and height as they are.
        pick(Activity.RESULT_OK, jpeg(300, 100, ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
        assertEquals("(jpeg 300x100)", result());
        // A transpose includes a quarter turn, so the width and height swap.
        pick(Activity.RESULT_OK, jpeg(300, 100, ExifInterface.ORIENTATION_TRANSPOSE));
        assertEquals("(jpeg 100x300)", result());
        // There are three picks with no clear in between, so exactly three captured calls show
        // that each pick calls the game once.
        assertEquals("one result per pick", 3, natives.calls().size());
    }

    @Test
    public void cancelledOrUnreadablePickReachesTheGameAsNull()
    {
        pick(Activity.RESULT_CANCELED, null);
        assertEquals("(null)", result());
        natives.clear();
        // The URI names a file that was never created, so reading it fails.
        pick(Activity.RESULT_OK, Uri.fromFile(new File(activity.getCacheDir(), "missing.jpg")));
        assertEquals("(null)", result());
    }

    @Test
    public void dataThatIsNoImageShowsTheResolutionError() throws IOException
    {
        File text = File.createTempFile("picked", ".txt", activity.getCacheDir());
        Files.write(text.toPath(), "no image".getBytes(StandardCharsets.UTF_8));
        // Otherwise Robolectric decodes any data as a 100x100 bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pick(Activity.RESULT_OK, Uri.fromFile(text));
        // Undecodable data makes the picker show the resolution error as a toast.
        assertEquals(activity.getString(R.string.resolutionError), ShadowToast.getTextOfLatestToast());
        // Clears the toast, so the next check can only see a toast from the second pick.
        ShadowToast.reset();
        // An OK result with no data gives the same toast, and the game still receives null.
        pick(Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.resolutionError), ShadowToast.getTextOfLatestToast());
        assertEquals("(null)", result());
    }
}
