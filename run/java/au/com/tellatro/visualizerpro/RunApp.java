/*
 * Renders the first screen off-device at a fixed 1080x1920 size and reports what it shows. The
 * order matters: backend up, activity created, main looper drained, then the decor view measured,
 * laid out and drawn into a bitmap saved as PNG, and that same tree walked by printTexts.
 */
package au.com.tellatro.visualizerpro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import au.com.tellatro.visualizerpro.backend.BackendServer;
import au.com.tellatro.visualizerpro.views.activity.LoginActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as its host does it: starts the stand-in backend, launches the launcher activity
 * under Robolectric against it, writes the first screen to target/screen.png and prints its texts.
 * Run with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void showLauncherScreen() throws Exception {
        // Started before setup() runs the activity's creation callbacks, so anything they request
        // already has a server to reach.
        BackendServer.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the work posted to the main looper during setup, so the tree is drawn in its
        // settled state.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Measured and laid out by hand at exactly the bitmap's size, so the drawing fills the
        // whole 1080x1920 image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // Creates target/ relative to the working directory when it is missing; the result is
        // ignored, so an existing directory is fine.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Walks depth-first, parents before children; a view that is not VISIBLE ends the walk for its
     * whole subtree, even where its children are visible. Every line gets the same two-space
     * indent whatever its depth.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint; for example, an empty field hinted "Email"
            // prints "  Email", and a view with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
