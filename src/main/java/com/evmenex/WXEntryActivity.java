/*
 * Receives activity launches from WeChat, passes the launching intent to the WeChat API so that
 * replies arrive in onResp, forwards each reply to the shared response dispatcher, and closes
 * right after handling.
 */
package com.evmenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.ucweb.share.wechat.api.WeChatApiHelper;
import com.ucweb.event.ShareResponseDispatcher;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    
    private IWXAPI wxApi;
    
	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		wxApi = WeChatApiHelper.createApi(this);
		// If no API object is created, the intent goes unhandled, but the activity still finishes.
		if( wxApi != null){
			wxApi.registerApp(WeChatApiHelper.getAppId());
			wxApi.handleIntent(getIntent(),this);
		}
		
		finish();
	}
		
	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the newer intent so that later getIntent calls return it.
		setIntent(intent);
		if(wxApi != null)wxApi.handleIntent(intent, this);
		finish();
	}
	
	@Override
	public final void onReq(BaseReq req) {
		// Incoming requests from WeChat are ignored.
	}

	@Override
	public final void onResp(BaseResp resp) {
	    // Forward the WeChat response to the registered dispatcher, if any.
	    if (ShareResponseDispatcher.getInstance() != null) {
	        ShareResponseDispatcher.getInstance().onResponse(resp);
	    }
	}

}
