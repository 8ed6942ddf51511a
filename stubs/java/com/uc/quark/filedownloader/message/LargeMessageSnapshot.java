// Stand-in for the download library's task snapshot message (outside code that cannot be had): a
// task id, its status (-3 completed, -1 failed) and a view of the task (e).
package com.uc.quark.filedownloader.message;

import com.uc.quark.filedownloader.a_2;

public class LargeMessageSnapshot {

    public final int id;
    public final byte status;
    public a_2 e;

    public LargeMessageSnapshot(int id, byte status, boolean largeFile) {
        this.id = id;
        this.status = status;
    }
}
