/*
 * Static helpers used across the screens; the only shared state is one progress dialog.
 * ProgressDialog(context, text) must run before showProgressDialog, which otherwise does nothing,
 * while hideProgressDialog may run at any time. Image uploads go through resizedBitmap and then
 * createFileFromResizedBitmap, and picked content goes through copyToCache; on failure these
 * return null instead of throwing.
 */
package au.com.tellatro.visualizerpro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers shared by the screens: connectivity checks, dialogs, snackbar, keyboard,
 * the shared progress dialog and the resizing of a picked image before upload.
 */
public class Utility {

    private static final String TAG = "Utility";

    /**
     * One dialog for the whole app; it keeps a reference to the context it was made with until the
     * next ProgressDialog call replaces it.
     */
    private static android.app.ProgressDialog progressDialog;

    /**
     * Private so the class is used only through its static methods.
     */
    private Utility() {
    }

    /**
     * True when there is an active network that is connected or connecting.
     */
    public static boolean isInternetConnectionAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isNetworkConnectionAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A null context or a missing service gives null, which both public checks turn into false.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Tells the user that there is no internet connection.
     */
    public static void noInternetDialogue(Context context) {
        // A null context makes this a no-op instead of failing in the builder.
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("There is no internet connection. Please check your connection and try again.")
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Snackbar.make throws IllegalArgumentException when no suitable parent layout is found above
     * the view.
     */
    public static void launchSnackBar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // A view not attached to a window has no token, and the call then hides nothing.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Makes the shared progress dialog used by showProgressDialog() and hideProgressDialog().
     */
    public static void ProgressDialog(Context context, String text) {
        // The old dialog is dismissed first; once the field is overwritten, nothing else can reach
        // it to dismiss it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new android.app.ProgressDialog(context);
        progressDialog.setMessage(text);
        // The user cannot dismiss it with back; only hideProgressDialog or a new ProgressDialog
        // call removes it.
        progressDialog.setCancelable(false);
    }

    public static void showProgressDialog() {
        // Does nothing if no dialog was made or one is already up, so repeated calls do not stack.
        if (progressDialog == null || progressDialog.isShowing()) {
            return;
        }
        // The dialog belongs to the screen that made it; a finished screen cannot show it.
        Context context = progressDialog.getContext();
        // Unwraps wrappers such as the dialog's theme wrapper until an Activity is found; an
        // Activity is itself a ContextWrapper, which is why the loop stops on it.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        // A context that is not an Activity falls through and the dialog is shown; showing on a
        // finished or destroyed activity would throw BadTokenException.
        if (context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        // The instance is kept after dismissal, so a later show reuses it with its last message.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Same shape as noInternetDialogue, but with the caller's title and text; both the button and
     * a cancel only dismiss it.
     */
    public static void showCustomDialog(Context context, String title, String text) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Decodes the image file at path, scaled down to fit within width x height (aspect kept).
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap resizedBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: the decoder fills outWidth and outHeight without loading pixels and
        // returns null, so the result is ignored.
        options.inJustDecodeBounds = true;
        decodeFile(path, options);

        int sampleSize = 1;
        // An unreadable file leaves the sizes non-positive, and sampleSize stays 1. The method
        // expects a positive width and height.
        if (options.outWidth > 0 && options.outHeight > 0) {
            // Doubles while the next halving still covers the target. For a 4000x3000 image and an
            // 800x600 target: 2 gives 2000x1500, 4 gives 1000x750, and 8 would give 500, below
            // 800, so sampleSize ends at 4.
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }

        // Fresh options, so inJustDecodeBounds is false and real pixels load at the power-of-two
        // sample size.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // An image already within the bounds is returned as decoded; smaller images are never
        // enlarged.
        if (bitmapWidth <= width && bitmapHeight <= height) {
            return bitmap;
        }
        // Continuing the example, min(800/1000, 600/750) is 0.8, so the 1000x750 decode becomes
        // 800x600.
        float scale = Math.min((float) width / bitmapWidth, (float) height / bitmapHeight);
        // Keeps very thin images from rounding to zero. For a 10000x3 image into 800x600, 3 x 0.08
        // is 0.24, which rounds to 0 and is raised to 1, since createScaledBitmap rejects a size
        // of 0.
        int scaledWidth = Math.max(1, Math.round(bitmapWidth * scale));
        int scaledHeight = Math.max(1, Math.round(bitmapHeight * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        // createScaledBitmap may return the same object when the size is unchanged, and recycling
        // it then would destroy the result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * A null path gives null. A missing or unreadable file is logged and gives null, while an
     * undecodable one gives null from decodeStream without an exception. The stream is closed in
     * every case.
     */
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        if (path == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(path));
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            Log.e(TAG, "Could not read the image " + path, e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close the image " + path, e);
                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG to a new file in the temporary directory (the app's cache
     * directory on a device) and returns that file, or null when it cannot be written.
     */
    public static File createFileFromResizedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        FileOutputStream outputStream = null;
        try {
            // Made in java.io.tmpdir under a unique "resized_" name; it is not deleted here, so
            // the caller owns the file.
            File file = File.createTempFile("resized_", ".jpg");
            outputStream = new FileOutputStream(file);
            // JPEG at quality 90; the boolean result of compress is not checked.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            return file;
        } catch (IOException e) {
            Log.e(TAG, "Could not write the resized image", e);
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close the resized image", e);
                }
            }
        }
    }

    /**
     * Copies picked content (a gallery image, a music file) into the app's cache, so it can be
     * uploaded as a file. Returns null when it cannot be read.
     */
    public static File copyToCache(Context context, Uri uri, String prefix, String defaultExtension) {
        // The extension is chosen in order: from the MIME type, then from the URI text, then the
        // default. For example, "image/jpeg" gives "jpg", and an unknown type with no extension in
        // the URI falls back to defaultExtension.
        String mimeType = context.getContentResolver().getType(uri);
        String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (TextUtils.isEmpty(extension)) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        if (TextUtils.isEmpty(extension)) {
            extension = defaultExtension;
        }
        // Names resolve to the second, so two copies with the same prefix and extension in one
        // second share a name, and the later copy replaces the earlier.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File target = new File(context.getCacheDir(), prefix + timeStamp + "." + extension);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            // A provider can return null here; turning it into an IOException routes it through
            // the same cleanup as a read error.
            if (inputStream == null) {
                throw new IOException("No stream for " + uri);
            }
            outputStream = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, and only the bytes actually read are
            // written from the buffer.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return target;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Could not copy " + uri, e);
            target.delete();
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not close " + uri, e);
            }
        }
    }
}
