/*
 * Checks that MsgUtil keeps one Toast per Context: a second message to the same context reuses the
 * toast and replaces its text, a null context does not throw, and the next message after it gets a
 * new toast.
 */
package cn.uc.eagle.myUtils;

import android.content.Context;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MsgUtilTest {

    @Test
    public void toastMsgReusesOneToastPerContext() {
        Context context = RuntimeEnvironment.getApplication();

        MsgUtil.toastMsg(context, "first");
        Toast toast = MsgUtil.getCurrentToast();
        MsgUtil.toastMsg(context, "second", Toast.LENGTH_SHORT);

        assertSame(toast, MsgUtil.getCurrentToast());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        // After this null-context call the toast held for the earlier context is no longer reused,
        // as the assertNotSame below shows.
        MsgUtil.toastMsg(null, "none");
        MsgUtil.toastMsg(context, "third");
        assertNotSame(toast, MsgUtil.getCurrentToast());
    }
}
