package com.galretec.buckle.ui;

/**
 * 隐私政策: shows the privacy policy page as UserProtocolActivity shows the user agreement.
 */
public class PrivatePolicyActivity extends UserProtocolActivity {

    public PrivatePolicyActivity() {
        title = "隐私政策";
        url = "https://agreements.example/api/agreement/privacy.html";
    }
}
