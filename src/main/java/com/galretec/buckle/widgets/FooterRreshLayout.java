package com.galretec.buckle.widgets;

import android.content.Context;

import com.scwang.smart.refresh.footer.ClassicsFooter;

/** The list footer, showing the given text once there is nothing more to load. */
public class FooterRreshLayout extends ClassicsFooter {

    public FooterRreshLayout(Context context, String noMoreHint) {
        super(context);
        mTextNothing = noMoreHint;
    }
}
