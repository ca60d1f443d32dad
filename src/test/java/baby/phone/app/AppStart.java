package baby.phone.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here: `mvn -q test -Dtest=AppStart`. It launches the
 * manifest's launcher activity with the stand-ins and the stubs' data, runs until the page grid
 * shows, saves a picture of the screen as target/screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity main = Host.launch();
        for (int second = 0; second < 60 && !main.loadedImages.containsKey("p" + main.currentPage + "_9"); second++) Host.run(1);
        Host.run(0.3);
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + main.getClass().getSimpleName() + ", saved as target/screen.png:");
        show(screen);
    }

    private static void show(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            String line = "  " + view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) line += ": " + ((TextView) view).getText();
            if (view instanceof ImageView) line += ((ImageView) view).getDrawable() == null ? ": no picture" : ": picture";
            if (view.getTag() != null) line += " " + view.getTag();
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i));
        }
    }
}
