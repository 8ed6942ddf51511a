// Stand-in for the download library's engine (outside code that cannot be had): a singleton whose
// snapshot flow keeps the task snapshots it receives, in order, for the engine's listeners.
package com.uc.quark;

import com.uc.quark.filedownloader.message.LargeMessageSnapshot;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DownloadEngine {

    private static final DownloadEngine INSTANCE = new DownloadEngine();

    private final SnapshotFlow snapshotFlow = new SnapshotFlow();

    public static DownloadEngine getInstance() {
        return INSTANCE;
    }

    public SnapshotFlow getSnapshotFlow() {
        return snapshotFlow;
    }

    /** Receives task snapshots from any thread and holds them until a listener takes them. */
    public static class SnapshotFlow {

        private final BlockingQueue<LargeMessageSnapshot> snapshots = new LinkedBlockingQueue<>();

        public boolean a(LargeMessageSnapshot snapshot) {
            return snapshots.offer(snapshot);
        }

        /** The oldest snapshot, waiting up to timeoutMs for one; null if none came. */
        public LargeMessageSnapshot take(long timeoutMs) throws InterruptedException {
            return snapshots.poll(timeoutMs, TimeUnit.MILLISECONDS);
        }
    }
}
