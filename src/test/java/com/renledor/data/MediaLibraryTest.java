/*
 * Checks the catalogue that MediaLibrary hands to the recorder: the templates, and the filter,
 * music, transition and sticker lists they draw on. Templates must be complete and built fresh on
 * each call, and every list must open with a "none" entry. Media paths must point at non-empty
 * files on disk, and the stickers must cover every type from 0 to 6 with the fields each type
 * needs.
 */
package com.renledor.data;

import com.renledor.feature.commom.model.ClipItem;
import com.renledor.feature.commom.model.ClipRecorder;
import com.renledor.feature.commom.model.FilterItem;
import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.commom.model.TransitionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    @Test
    public void templatesReferToLibraryItems() {
        ArrayList<ClipRecorder> templates = MediaLibrary.getTemplates();
        // At least two templates are required, so a picker always has more than one choice.
        assertTrue(templates.size() >= 2);
        for (ClipRecorder template : templates) {
            assertTrue(template.duration > 0);
            // A partCount of -1 marks a free template with no fixed sections; any other value must
            // be a positive section count.
            assertTrue(template.partCount == -1 || template.partCount > 0);
            assertNotNull(template.filter);
            assertNotNull(template.music);
            assertNotNull(template.sticker);
            assertNotNull(template.params);
        }
        // Each call gives new objects, so a recorder changed by the settings leaves the library as it was.
        templates.get(0).filter.path = "changed";
        assertNotEquals("changed", MediaLibrary.getTemplates().get(0).filter.path);
    }

    @Test
    public void filtersMusicAndTransitionsStartWithNone() {
        List<FilterItem> filters = MediaLibrary.getFilters();
        List<ClipItem> music = MediaLibrary.getMusicList();
        List<TransitionItem> transitions = MediaLibrary.getTransitions();
        // The first entry of each list is the "none" choice, so its path, overlay path and effect
        // are blank.
        assertEquals("", filters.get(0).path);
        assertEquals("", music.get(0).path);
        assertEquals("", music.get(0).overlayPath);
        assertEquals("", transitions.get(0).effect);
        assertTrue(filters.size() > 1 && music.size() > 1 && transitions.size() > 1);
        // getMusics and getMusicList must agree in length.
        assertEquals(music.size(), MediaLibrary.getMusics().size());
    }

    @Test
    public void mediaPathsAreFilesCopiedOutOfTheAssets() {
        List<ClipItem> music = MediaLibrary.getMusicList();
        // Skips index 0, the "none" entry, whose paths name no file.
        for (ClipItem item : music.subList(1, music.size())) {
            // File.length returns 0 for a missing file, so one check covers both existence and
            // content. The path is used as the failure message.
            assertTrue(item.path, new File(item.path).length() > 0);
            assertTrue(item.overlayPath, new File(item.overlayPath).length() > 0);
        }
        for (MediaItem sticker : MediaLibrary.getStickers()) {
            // Only stickers that carry a font path are checked; the rest have none.
            if (sticker.fontPath != null) {
                assertTrue(sticker.fontPath, new File(sticker.fontPath).length() > 0);
            }
        }
    }

    @Test
    public void oneStickerOfEachTypeWithTheFieldsItsTemplateReads() {
        // Sized for types 0 through 6. A sticker of type 7 or higher would throw
        // ArrayIndexOutOfBoundsException here and fail the check.
        boolean[] seen = new boolean[7];
        for (MediaItem sticker : MediaLibrary.getStickers()) {
            seen[sticker.type] = true;
            switch (sticker.type) {
                case 1:
                    assertNotNull(sticker.text);
                    break;
                case 2:
                    // A type 2 sticker needs a chosen province and a non-empty provinces array.
                    assertTrue(sticker.province != null && sticker.provinces.length > 0);
                    break;
                case 3:
                case 4:
                    assertNotNull(sticker.fontPath);
                    break;
                case 5:
                    // A type 5 sticker needs a city and at least one city line.
                    assertTrue(sticker.city != null && sticker.cityLines.length > 0);
                    break;
                case 6:
                    assertTrue(sticker.city != null && sticker.district != null);
                    break;
                default:
                    break;
            }
        }
        // Every slot must be set, so the library holds at least one sticker of each type from 0 to
        // 6.
        for (int type = 0; type < seen.length; type++) {
            assertTrue("type " + type, seen[type]);
        }
    }
}
