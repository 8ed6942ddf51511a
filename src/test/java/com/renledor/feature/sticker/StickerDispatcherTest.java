/*
 * Robolectric tests for StickerDispatcher, which draws a MediaItem sticker from MediaLibrary into
 * a Bitmap. Each test takes a library sticker of a given type, sets its text, province or city
 * fields, and renders it again to compare bitmap sizes. renderTransformed is checked for applying
 * the item's scale. Missing data and an unknown type must give null from both render methods.
 */
package com.renledor.feature.sticker;

import android.content.Context;
import android.graphics.Bitmap;

import com.renledor.data.MediaLibrary;
import com.renledor.feature.commom.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickerDispatcherTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StickerDispatcher dispatcher = new StickerDispatcher();

    /**
     * Gives the first library sticker of the type and fails the test if there is none. The tests
     * change fields of the returned item directly before rendering it.
     */
    private MediaItem librarySticker(int type) {
        for (MediaItem item : MediaLibrary.getStickers()) {
            if (item.type == type) {
                return item;
            }
        }
        throw new AssertionError("no sticker of type " + type);
    }

    @Test
    public void everyLibraryStickerRendersToABitmap() {
        Set<Integer> types = new HashSet<>();
        for (MediaItem item : MediaLibrary.getStickers()) {
            Bitmap bitmap = dispatcher.render(item, context);
            assertNotNull("type " + item.type, bitmap);
            assertTrue(bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
            types.add(item.type);
        }
        // Types 0 to 6 must each appear in the library; type 7 serves below as the unknown type.
        for (int type = 0; type <= 6; type++) {
            assertTrue("type " + type, types.contains(type));
        }
    }

    @Test
    public void bitmapSizeFollowsTheText() {
        MediaItem location = librarySticker(1);
        // Empty text gives the icon-only width, and any text must widen the bitmap.
        location.text = "";
        int iconOnly = dispatcher.render(location, context).getWidth();
        location.text = "Harbour";
        assertTrue(dispatcher.render(location, context).getWidth() > iconOnly);

        MediaItem provinces = librarySticker(2);
        // Height grows with the number of province lines: three lines must be taller than one.
        provinces.provinces = new String[]{"North"};
        int one = dispatcher.render(provinces, context).getHeight();
        provinces.provinces = new String[]{"North", "South", "East"};
        assertTrue(dispatcher.render(provinces, context).getHeight() > one);

        MediaItem city = librarySticker(5);
        // Width follows the longest city line, so two long lines must be wider than a single "A".
        city.cityLines = new String[]{"A"};
        int shortLine = dispatcher.render(city, context).getWidth();
        city.cityLines = new String[]{"A long street", "and a long city name"};
        assertTrue(dispatcher.render(city, context).getWidth() > shortLine);
    }

    @Test
    public void renderTransformedAppliesTheStickerScale() {
        MediaItem item = librarySticker(0);
        int width = dispatcher.render(item, context).getWidth();
        // Scale 2 with no rotation doubles the plain width, allowing 1 px for rounding; rotation
        // is zeroed so a turned bounding box cannot add width.
        item.scale = 2;
        item.rotation = 0;
        assertEquals(2 * width, dispatcher.renderTransformed(item, context).getWidth(), 1);
    }

    @Test
    public void missingDataOrUnknownTypeGivesNull() {
        MediaItem provinces = librarySticker(2);
        // A province sticker without provinces, and a city-date or city-day sticker without a
        // city, cannot be drawn and gives null.
        provinces.provinces = null;
        assertNull(dispatcher.render(provinces, context));
        MediaItem cityDate = librarySticker(5);
        cityDate.city = null;
        assertNull(dispatcher.render(cityDate, context));
        MediaItem cityDay = librarySticker(6);
        cityDay.city = null;
        assertNull(dispatcher.render(cityDay, context));
        MediaItem unknown = librarySticker(0);
        // No type 7 exists, so render and renderTransformed both give null rather than throwing.
        unknown.type = 7;
        assertNull(dispatcher.render(unknown, context));
        assertNull(dispatcher.renderTransformed(unknown, context));
    }
}
