/*
 * Lets native code ask for a photo and get it back as JPEG bytes. openImagePicker registers one
 * shared listener with the engine on first use and starts a system chooser for images. The engine
 * later hands the activity result to onActivityResult. That method reads the picked content twice,
 * once for its EXIF orientation and once for the full bytes. It then decodes the image, turns or
 * mirrors it upright, shrinks it to fit 2048 pixels, re-encodes it as JPEG and passes the bytes to
 * the native ImagePickerResult; each failure path for this request code ends in a call to
 * ImagePickerResult(null).
 */
package avector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.axmol.lib.AxmolEngine;

import com.pelrivan.worldcupmj16.R;

public class ImagePicker implements PreferenceManager.OnActivityResultListener
{
    /**
     * Request code that ties the chooser started in openImagePicker to the matching branch in
     * onActivityResult.
     */
    private static final int ACTIVITY_PICKIMAGE = 2001;
    private static final int ACTIVITY_CAMERA = 2002;
    /**
     * Static, so the listener is registered once per process; without it each call would add
     * another listener, and each result would then be handled, and ImagePickerResult called, once
     * per listener.
     */
    private static boolean initialized = false;
    /**
     * Implemented in native code; receives the final JPEG bytes, or null when nothing usable was
     * picked.
     */
    public native void ImagePickerResult(byte[] buff);

    static public void openImagePicker(boolean multiSelect)
    {
        if (!initialized)
        {
            initialized = true;
            // Registered before the chooser is started, so the listener is in place when the
            // result comes back.
            AxmolEngine.addOnActivityResultListener(new ImagePicker());
        }

        ComponentActivity activity = AxmolEngine.getActivity();

        // onActivityResult reads one image, so both values of multiSelect open the same picker.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // The result arrives later through onActivityResult with this same request code.
        activity.startActivityForResult(intent, ACTIVITY_PICKIMAGE);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == ACTIVITY_PICKIMAGE)
        {
            if (resultCode == AppCompatActivity.RESULT_OK)
            {
                // A picker can report RESULT_OK without an Intent or without a URI; both cases
                // count as a failed pick.
                Uri uri = data == null ? null : data.getData();
                if (uri == null)
                {
                    Toast.makeText(AxmolEngine.getActivity(), R.string.resolutionError, Toast.LENGTH_LONG).show();
                    ImagePickerResult(null);
                    return true;
                }
                try
                {
                    InputStream inputStream = AxmolEngine.getActivity().getContentResolver().openInputStream(uri);
                    if (inputStream == null)
                    {
                        Toast.makeText(AxmolEngine.getActivity(), R.string.resolutionError, Toast.LENGTH_LONG).show();
                        ImagePickerResult(null);
                        return true;
                    }
                    // Stays ORIENTATION_UNDEFINED if EXIF cannot be read, which falls through to
                    // the scale-only default case below.
                    int rotateValue = ExifInterface.ORIENTATION_UNDEFINED;
                    try
                    {
                        ExifInterface ei = new ExifInterface(inputStream);
                        // An image with no orientation tag counts as ORIENTATION_NORMAL.
                        rotateValue =ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace(System.out);
                        rotateValue = ExifInterface.ORIENTATION_UNDEFINED;
                    }
                    // Reading EXIF consumes the stream, so it is closed here and the URI is opened
                    // again to get the whole image from its first byte.
                    inputStream.close();
                    inputStream = AxmolEngine.getActivity().getContentResolver().openInputStream(uri);
                    if (inputStream == null)
                    {
                        Toast.makeText(AxmolEngine.getActivity(), R.string.resolutionError, Toast.LENGTH_LONG).show();
                        ImagePickerResult(null);
                        return true;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buff = new byte[10240];
                    int len = 0;
                    // Copies the whole file into memory in 10 KB chunks; read returns -1 at the
                    // end of the stream.
                    while ((len = inputStream.read(buff)) != -1)
                    {
                        baos.write(buff, 0, len);
                    }
                    inputStream.close();

                    buff = baos.toByteArray();
                    // Returns null for data that is not a supported image; that case is handled
                    // after this block.
                    Bitmap bmp = BitmapFactory.decodeByteArray(buff, 0,  buff.length);
                    if (bmp != null)
                    {
                        // Limit the longer side to 2048 pixels, never upscale
                        float scale = Math.min(2048f / bmp.getWidth(), 2048f / bmp.getHeight());
                        // Example: 4000x3000 gives min(0.512, 0.683) = 0.512, so the result is
                        // 2048x1536; 1000x800 gives 2.048, which is clamped here to 1, so the
                        // image keeps its size.
                        if (scale > 1.0f) scale = 1.0f;

                        Matrix m = new Matrix();
                        // Each case rotates first and then scales, so a negative x scale mirrors
                        // the already turned image; both axes get the same factor, so the 2048
                        // limit holds whichever way the image ends up.
                        switch (rotateValue)
                        {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                m.postRotate(90f);
                                m.postScale(scale, scale);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                m.postRotate(180f);
                                m.postScale(scale, scale);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                m.postRotate(270f);
                                m.postScale(scale, scale);
                                break;

                            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                                m.postScale(-scale, scale);
                                break;

                            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                                // A vertical flip equals a 180 degree turn followed by a
                                // horizontal mirror.
                                m.postRotate(180f);
                                m.postScale(-scale, scale);
                                break;

                            case ExifInterface.ORIENTATION_TRANSPOSE:
                                // A 90 degree turn maps (x, y) to (-y, x), and mirroring x then
                                // gives (y, x), a flip across the main diagonal; the 270 degree
                                // case below gives the other diagonal.
                                m.postRotate(90f);
                                m.postScale(-scale, scale);
                                break;

                            case ExifInterface.ORIENTATION_TRANSVERSE:
                                m.postRotate(270f);
                                m.postScale(-scale, scale);
                                break;

                            case ExifInterface.ORIENTATION_NORMAL:
                            case ExifInterface.ORIENTATION_UNDEFINED:
                            default:
                                m.postScale(scale, scale);
                                break;
                        }


                        // Applies the matrix to the whole source; filter is false, so the scaled
                        // pixels are sampled without smoothing.
                        Bitmap scaled = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
                        baos = new ByteArrayOutputStream();
                        // Re-encodes as JPEG at quality 80 whatever the source format was; JPEG
                        // keeps no alpha channel.
                        scaled.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        // The JPEG bytes are already in baos, so the pixel memory of both bitmaps
                        // can be released before the result goes to native code.
                        scaled.recycle();
                        bmp.recycle();

                        byte[] bytes = baos.toByteArray();
                        ImagePickerResult(bytes);
                        baos.close();
                        return true;
                    }
                    // Undecodable data shows a toast and passes null, as do a null uri and a null
                    // stream.
                    Toast.makeText(AxmolEngine.getActivity(), R.string.resolutionError, Toast.LENGTH_LONG).show();
                    ImagePickerResult(null);
                    return true;
                }
                catch (Exception e)
                {
                    e.printStackTrace(System.out);
                }
            }
            // Reached when the user cancels or the picker fails, and after any exception above;
            // native code gets null without a toast.
            ImagePickerResult(null);
            return true;
        }
        // Returning false marks results with other request codes as not handled here.
        return false;
    }
}
