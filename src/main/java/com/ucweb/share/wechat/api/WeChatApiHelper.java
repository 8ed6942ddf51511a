package com.ucweb.share.wechat.api;

import android.content.Context;
import android.text.TextUtils;

import com.renledor.video.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ucweb.common.util.ContextHolder;

/**
 * Creates the WeChat API handle for this app's WeChat app id (the string resource wechat_app_id).
 */
public class WeChatApiHelper {

    /** The API for the app id, or null while no app id is set. */
    public static IWXAPI createApi(Context context) {
        String appId = context.getString(R.string.wechat_app_id);
        // An empty resource means no app id is configured, so there is no API handle.
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        return WXAPIFactory.createWXAPI(context, appId);
    }

    public static String getAppId() {
        // Needs ContextHolder.init to have run first. Returns the resource as it is, which may be
        // empty.
        return ContextHolder.getContext().getString(R.string.wechat_app_id);
    }
}
