/*
 * Shows toast messages through one cached Toast held in static fields, so a new message replaces
 * the current text instead of queueing another toast. The Context is held only weakly, and the
 * Toast is rebuilt whenever a different Context is passed.
 */
package cn.uc.eagle.myUtils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class MsgUtil {

    static WeakReference<Context> mContext;
    static Toast mToast;

    public static Toast getCurrentToast() {
        return mToast;
    }

    public static void setCurrentToast(final Context context, final Toast toast) {
        mContext = new WeakReference<>(context);
        mToast = toast;
    }

    public static void clear() {
        mContext = null;
        mToast = null;
    }

    public static void toastMsg(final Context context, final String msg) {
        toastMsg(context, msg, Toast.LENGTH_LONG);
    }

    public static void toastMsg(final Context context, final String msg, final int duration) {

        // Contexts are compared by reference, so the Toast is rebuilt only on the first call,
        // after clear, or when another Context object is passed.
        if (mContext == null || mContext.get() != context) {
            if (context == null) {
                mContext = null;
                return;
            } else {
                mContext = new WeakReference<>(context);
                // Built on the application Context, so the cached Toast does not keep an Activity.
                mToast = Toast.makeText(context.getApplicationContext(), "", duration);
            }
        }

        // Nothing is shown once the cached Context has been garbage collected, even though a Toast
        // is still cached.
        if (mContext.get() != null && mToast != null) {
            mToast.setDuration(duration);
            mToast.setText(msg);
            mToast.show();
        }
    }

    /**
     * Returns false when no Toast is cached or it has no view; otherwise it checks whether that
     * view's window is visible.
     */
    public static boolean isDisplaying() {
        return mToast != null && mToast.getView() != null && mToast.getView().getWindowVisibility() == View.VISIBLE;
    }

}
