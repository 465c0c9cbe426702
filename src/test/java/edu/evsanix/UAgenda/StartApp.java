/*
 * Runs the home screen at 360x640dp xhdpi with native graphics so that it can be drawn into a real
 * bitmap. start() waits until the terms list has laid-out rows and prints each row's title, adding
 * the subtitle only when it is visible. It then renders the window's decor view into a PNG and
 * prints the file's path.
 */
package edu.evsanix.UAgenda;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches the launcher activity against the stand-in, waits for the terms,
 * prints what the home screen shows and saves a screenshot as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView terms = home.findViewById(R.id.home_terms_recycler_view);
        // termsLoaded alone is not enough here. The adapter must hold items and the RecyclerView
        // must have child views, or the print loop and the screenshot would find nothing.
        waitFor(() -> home.termsLoaded() && terms.getAdapter().getItemCount() > 0
                && terms.getChildCount() > 0);

        System.out.println("== " + home.getString(R.string.app_name) + " home screen");
        // Only rows attached as children are printed, not every adapter item, so rows below the
        // 640dp screen are left out.
        for (int i = 0; i < terms.getChildCount(); i++) {
            ViewHolder row = (ViewHolder) terms.getChildViewHolder(terms.getChildAt(i));
            System.out.println("  " + row.title.getText()
                    + (row.subtitle.getVisibility() == View.VISIBLE ? "  (" + row.subtitle.getText() + ")" : ""));
        }

        View screen = home.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, and native graphics mode lets draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. FileOutputStream throws if the
        // target folder does not exist.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
