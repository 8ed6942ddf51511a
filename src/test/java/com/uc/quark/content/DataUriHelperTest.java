/*
 * Checks saving data: URIs to files and reading their media type and extension. Base64 and
 * percent-encoded bodies must be written as decoded bytes, with a snapshot posted to the download
 * engine's flow. Bad input must write no file and post a failing status.
 */
package com.uc.quark.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.uc.quark.DownloadEngine;
import com.uc.quark.DownloadTask;
import com.uc.quark.filedownloader.message.LargeMessageSnapshot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DataUriHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The flow comes from the engine's shared instance, and each save below is followed by exactly
     * one take, so snapshots are read back in step with saves.
     */
    private final DownloadEngine.SnapshotFlow flow = DownloadEngine.getInstance().getSnapshotFlow();

    @Test
    public void saveDataUriWritesDecodedBytesAndReportsCompletion() throws Exception {
        String path = new File(folder.getRoot(), "hello.txt").getPath();
        String uri = "data:text/plain;base64,SGVsbG8sIHdvcmxkIQ==";
        DownloadTask task = new DownloadTask(7, uri, path);
        DataUriHelper.saveDataUri(task, uri, path);

        // Waits for the snapshot the save posts, with 5000 as the bound.
        LargeMessageSnapshot snapshot = flow.take(5000);
        assertEquals(7, snapshot.id);
        // A save that wrote its file posts status -3; the failing saves below post -1.
        assertEquals(-3, snapshot.status);
        assertSame(task, snapshot.e.v());
        assertEquals(path, snapshot.e.h());
        assertArrayEquals("Hello, world!".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(new File(path).toPath()));

        // Without ";base64" the data is percent-encoded text.
        String textUri = "data:text/plain;charset=US-ASCII,a+b%20c%3B";
        DataUriHelper.saveDataUri(new DownloadTask(7, textUri, path), textUri, path);
        assertEquals(-3, flow.take(5000).status);
        // Percent-decoding turns %20 into a space and %3B into a semicolon, while + stays a plus
        // sign.
        assertArrayEquals("a+b c;".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void failedSavesWriteNothingAndReportAnError() throws Exception {
        File file = new File(folder.getRoot(), "bad.txt");
        // The folder does not exist, so the file cannot be written.
        assertSaveFails("data:text/plain;base64,SGVsbG8=", new File(folder.getRoot(), "no-such-folder/a.txt"));
        // '$' is not a base64 character.
        assertSaveFails("data:text/plain;base64,SGV$bG8sIHdv", file);
        // Three padding characters, more than base64 allows.
        assertSaveFails("data:text/plain;base64,SGVsbG8===", file);
    }

    private void assertSaveFails(String uri, File file) throws Exception {
        DataUriHelper.saveDataUri(new DownloadTask(8, uri, file.getPath()), uri, file.getPath());
        assertEquals(-1, flow.take(5000).status);
        // No partial file may be left behind.
        assertFalse(file.exists());
    }

    @Test
    public void mimeTypeAndExtension() {
        assertEquals("image/png", DataUriHelper.getMimeType("data:image/png;base64,iVBORw0KGgo="));
        // The type ends at the first comma, so the ';' inside the data is not read as a parameter.
        assertEquals("text/plain", DataUriHelper.getMimeType("data:text/plain,a;b"));
        // A URI that is not a data: URI has an empty type.
        assertEquals("", DataUriHelper.getMimeType("http://example.com/a.png"));
        assertEquals("png", DataUriHelper.getFileExtension("data:image/png;base64,iVBORw0KGgo="));
        // An unknown type and a non-data URI both fall back to "bin".
        assertEquals("bin", DataUriHelper.getFileExtension("data:application/x-no-such-type;base64,AA=="));
        assertEquals("bin", DataUriHelper.getFileExtension("http://example.com/a.png"));
    }
}
