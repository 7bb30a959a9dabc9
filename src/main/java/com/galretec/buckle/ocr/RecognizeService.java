package com.galretec.buckle.ocr;

import android.content.Context;

/**
 * Bank-card recognition for the card forms. Recognition is the OCR service's work, an outside
 * service that can't be reached here (its SDK is a plain stand-in that never gets an access
 * token), so this plain stand-in hands back no result: the listener is not called.
 */
public class RecognizeService {

    public interface ServiceListener {
        /**
         * The recognised card, one "label：value" line each: number first, bank type third.
         */
        void onResult(String result);
    }

    public static void recBankCard(Context ctx, String filePath, ServiceListener listener) {
    }
}
