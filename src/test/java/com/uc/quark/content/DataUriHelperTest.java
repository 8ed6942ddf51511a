package com.uc.quark.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataUriHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DownloadEngine.SnapshotFlow flow = DownloadEngine.getInstance().getSnapshotFlow();

    @Test
    public void saveDataUriWritesDecodedBytesAndReportsCompletion() throws Exception {
        String path = new File(folder.getRoot(), "hello.txt").getPath();
        String uri = "data:text/plain;base64,SGVsbG8sIHdvcmxkIQ==";
        DownloadTask task = new DownloadTask(7, uri, path);
        DataUriHelper.saveDataUri(task, uri, path);

        LargeMessageSnapshot snapshot = flow.take(5000);
        assertEquals(7, snapshot.id);
        assertEquals(-3, snapshot.status);
        assertSame(task, snapshot.e.v());
        assertEquals(path, snapshot.e.h());
        assertArrayEquals("Hello, world!".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void malformedPayloadWritesNothing() throws Exception {
        assertNothingSaved("data:text/plain;base64,SGV$bG8sIHdv");
        assertNothingSaved("data:text/plain;base64,SGVsbG8===");
    }

    private void assertNothingSaved(String uri) throws Exception {
        File file = new File(folder.getRoot(), "bad.txt");
        DataUriHelper.saveDataUri(new DownloadTask(8, uri, file.getPath()), uri, file.getPath());
        // Queue 0 runs in order, so once this has run the save has given up.
        final CountDownLatch done = new CountDownLatch(1);
        MessageDispatcher.post(0, new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
        assertFalse(file.exists());
        assertNull(flow.take(200));
    }

    @Test
    public void mimeTypeAndExtension() {
        assertEquals("image/png", DataUriHelper.getMimeType("data:image/png;base64,iVBORw0KGgo="));
        assertEquals("text/plain", DataUriHelper.getMimeType("data:text/plain,a;b"));
        assertEquals("", DataUriHelper.getMimeType("http://example.com/a.png"));
        assertEquals("png", DataUriHelper.getFileExtension("data:image/png;base64,iVBORw0KGgo="));
        assertEquals("bin", DataUriHelper.getFileExtension("data:application/x-no-such-type;base64,AA=="));
        assertEquals("bin", DataUriHelper.getFileExtension("http://example.com/a.png"));
    }
}
