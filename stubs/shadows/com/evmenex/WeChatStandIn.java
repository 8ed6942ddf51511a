// Stand-in for the WeChat app (another app, absent here): it is installed in Robolectric's package
// manager as package com.tencent.mm with its own signing certificate (not WeChat's, so the open
// SDK's signature check in registerApp fails, as it must), and it answers this app the way WeChat
// does: a response bundle sent through the open SDK's message channel to <app package>.wxapi.WXEntryActivity.
package com.evmenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WeChatStandIn {

    public static final String PACKAGE = MMessageActV2.MM_ENTRY_PACKAGE_NAME;

    private WeChatStandIn() {
    }

    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature("0123456789abcdef")};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Sends resp to the app as WeChat does; returns the intent that the system was asked to start. */
    public static Intent sendResponse(Application app, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // WeChat marks its callbacks with its open-API token key.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        };
        MMessageActV2.send(weChat, args);
        return shadowOf(app).getNextStartedActivity();
    }
}
