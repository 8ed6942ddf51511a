/*
 * Checks the storage helper. Fresh video paths must be unique .mp4 names in folders that already
 * exist, copying must write the bytes and fail on a missing source, and a scan must list the saved
 * copy alone.
 */
package com.renledor.storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {

    @Test
    public void newPathsAreDistinctMp4sInExistingFolders() {
        String clip = StorageUtil.createVideoPath();
        String temp1 = StorageUtil.createTempVideoPath();
        String temp2 = StorageUtil.createTempVideoPath();
        assertNotEquals(temp1, temp2);
        // Recorded clips and temporary files go to different folders.
        assertNotEquals(new File(clip).getParent(), new File(temp1).getParent());
        for (String path : new String[]{clip, temp1, temp2}) {
            assertTrue(path.endsWith(".mp4"));
            assertTrue(new File(path).getParentFile().isDirectory());
            // The folder must already exist, but the file must not yet.
            assertFalse(new File(path).exists());
        }
    }

    @Test
    public void savedCopyIsListedAfterScan() throws Exception {
        File temp = new File(StorageUtil.createTempVideoPath());
        // Writes a small known body so the copy can be compared byte for byte.
        Files.write(temp.toPath(), "video".getBytes(StandardCharsets.UTF_8));
        String saved = StorageUtil.createSavePath(temp.getPath());

        assertTrue(StorageUtil.copyFile(temp.getPath(), saved));
        assertEquals("video", new String(Files.readAllBytes(new File(saved).toPath()), StandardCharsets.UTF_8));
        StorageUtil.scanVideos();
        // Only the saved copy is listed, not the temp file, which sits in the temp folder.
        assertEquals(Collections.singletonList(saved), StorageUtil.getVideoList());
    }

    @Test
    public void copyOfMissingFileFails() {
        // A missing source gives false instead of an exception.
        assertFalse(StorageUtil.copyFile("/no/such/file.mp4", StorageUtil.createTempVideoPath()));
    }
}
