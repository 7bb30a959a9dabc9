// Stand-in for the Baidu OCR SDK (an outside recognition service; not served by any registry): the answer callbacks.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
