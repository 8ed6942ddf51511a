/*
 * Checks that a share response sent back to the app is routed to WXEntryActivity, which finishes
 * at once and posts the response on the default EventBus. WeChatStandIn.install prepares the
 * application and sendResponse builds the callback intent. The activity is then created from that
 * intent while a subscriber is registered, so the posted response is captured and inspected
 * afterwards.
 */
package com.evmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Collects every BaseResp posted while it is registered. A list rather than a single field
     * lets the check prove that exactly one response arrived.
     */
    public static class ResponseSubscriber {
        final List<BaseResp> responses = new ArrayList<>();

        @Subscribe
        public void onShareResponse(BaseResp resp) {
            responses.add(resp);
        }
    }

    @Test
    public void weChatResponseFinishesEntryAndReachesDispatcher() {
        Application app = RuntimeEnvironment.getApplication();
        WeChatStandIn.install(app);
        SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
        sent.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        sent.transaction = "share-video";
        Intent callback = WeChatStandIn.sendResponse(app, sent);
        // The callback resolves through an activity alias, so targetActivity must name
        // WXEntryActivity even though the resolved component is the alias.
        assertEquals(WXEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(callback, 0).activityInfo.targetActivity);

        ResponseSubscriber subscriber = new ResponseSubscriber();
        EventBus.getDefault().register(subscriber);
        // The subscriber is unregistered in finally so that a failing assertion cannot leave it on
        // the process-wide default bus for later tests.
        try {
            Activity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).create().get();
            assertTrue(entry.isFinishing());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals(1, subscriber.responses.size());
        // The response must arrive as a SendMessageToWX.Resp, with the cancel code and the
        // transaction tag that were set before sending.
        SendMessageToWX.Resp received = (SendMessageToWX.Resp) subscriber.responses.get(0);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, received.errCode);
        assertEquals("share-video", received.transaction);
    }
}
