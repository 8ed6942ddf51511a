package com.ucweb.event;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands each WeChat share response to whoever waits for it, as an EventBus event (the response
 * itself, a BaseResp subclass such as SendMessageToWX.Resp).
 */
public class ShareResponseDispatcher {

    private static final ShareResponseDispatcher INSTANCE = new ShareResponseDispatcher();

    public static ShareResponseDispatcher getInstance() {
        return INSTANCE;
    }

    public void onResponse(BaseResp resp) {
        // EventBus matches subscribers by the event's class, so each subscriber declares the
        // BaseResp subclass it expects.
        EventBus.getDefault().post(resp);
    }
}
