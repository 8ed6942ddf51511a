/*
 * Keeps one static listener that native code reaches through nativeCallBack; setting a new
 * listener replaces the old one, and messages are dropped while none is set.
 */
package cn.uc.eagle.nativePort;

/***
 * define callback interfaces that c++ code can call
 */
public class CGECallBack {
    public interface INotify {
        void notify(int msgType, int param1, int param2);
    }

    private static INotify notify;

    public static void setNotify(INotify notify) {
        CGECallBack.notify = notify;
    }

    public static void nativeCallBack(int msgType, int param1, int param2) {
        if(notify != null) {
            notify.notify(msgType, param1, param2);
        }
    }
}
