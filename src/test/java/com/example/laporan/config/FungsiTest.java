/*
 * Checks Fungsi's resize arithmetic on both orientations, and that a missing photo stays null and
 * becomes empty text.
 */
package com.example.laporan.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FungsiTest {
    /**
     * The context and activity are null because neither method uses them.
     */
    private final Fungsi fu = new Fungsi(null, null);

    @Test
    public void resizeBringsTheLongerSideToMaxKeepingRatio() {
        Bitmap landscape = fu.getResizedBitmap(Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888), 1000);
        assertEquals(1000, landscape.getWidth());
        // 1500 * 1000 / 2000 = 750.
        assertEquals(750, landscape.getHeight());
        Bitmap portrait = fu.getResizedBitmap(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888), 1000);
        // 300 * 1000 / 600 = 500.
        assertEquals(500, portrait.getWidth());
        assertEquals(1000, portrait.getHeight());
    }

    @Test
    public void noPhotoStaysNullAndIsSentAsEmptyText() {
        assertNull(fu.getResizedBitmap(null, 1000));
        assertEquals("", fu.getStringImage(null));
    }
}
