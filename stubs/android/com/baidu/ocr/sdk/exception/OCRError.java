// Stand-in for the Baidu OCR SDK (an outside recognition service; not served by any registry): an error answer.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
