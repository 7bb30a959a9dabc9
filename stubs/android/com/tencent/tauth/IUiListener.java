// Stand-in for the QQ Connect SDK (sign-in and share service; not served by any registry): the answer callbacks.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
