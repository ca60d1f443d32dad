/*
 * Runs one whole first start with native graphics, so loaded bitmaps have real sizes. The loading
 * layout shows at launch. After eleven seconds of app time the anonymous sign-in has set the
 * current user, the page count has been read from the seed, and the nine slots hold the p1
 * pictures.
 */
package baby.phone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startSignsInReadsSettingsAndShowsFirstPage() throws Exception {
        MainActivity main = Host.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlMain).getVisibility());
        Host.run(11);
        assertNotNull(FirebaseAuth.getInstance().c);
        assertEquals(7, MainActivity.pageCount);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMain).getVisibility());
        // By now the loading layout rlMain has given way to the main layout llMain.
        assertEquals(View.GONE, main.findViewById(R.id.rlMain).getVisibility());
        for (int i = 0; i < 9; i++) {
            assertEquals("p1_" + (i + 1), main.pageSlots[i].getTag());
            // The placeholder pictures in storage are 64 px wide; loading2 is a resource.
            assertEquals(64, ((BitmapDrawable) main.pageSlots[i].getDrawable()).getBitmap().getWidth());
        }
        // p1_9 being in loadedImages shows the load reached the last slot.
        assertTrue(main.loadedImages.containsKey("p1_9"));
    }
}
