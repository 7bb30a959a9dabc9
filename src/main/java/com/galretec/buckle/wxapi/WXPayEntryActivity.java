/*
 * Reuses the parent's intent handling but replaces onResp, posting the error code of payment
 * responses as a WXPayResultRefreshEvent.
 */
package com.galretec.buckle.wxapi;

import com.galretec.buckle.beans.WXPayResultRefreshEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调: 以 WXPayResultRefreshEvent 把结果码交给发起支付的页面
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Other response types, including authorization, post nothing here and only finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new WXPayResultRefreshEvent(resp.errCode));
        }
        finish();
    }
}
