/*
 * Loads each listed drawable through the Robolectric application context and asserts that it is a
 * BitmapDrawable, using the resource entry name as the failure message so the failing id is named.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/**
 * The art that code, layouts and the manifest show is a PNG placeholder, not a drawn path.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtTest {

    @Test
    public void artIsPng() {
        Context context = RuntimeEnvironment.getApplication();
        int[] ids = {R.drawable.monster, R.drawable.app_logo_facebook, R.drawable.app_logo_netflix,
                R.drawable.app_logo_skype, R.drawable.app_logo_spotify, R.drawable.app_logo_whatsapp,
                R.drawable.app_logo_youtube, R.drawable.ic_menu_white_36dp, R.drawable.ic_menu_gray_36dp,
                R.drawable.plus, R.drawable.ic_app, R.drawable.ic_close};
        // A drawable of any other Drawable type fails here; new art is covered only once its id is
        // added to the array.
        for (int id : ids) {
            assertTrue(context.getResources().getResourceEntryName(id),
                    context.getDrawable(id) instanceof BitmapDrawable);
        }
    }
}
