package com.galretec.buckle.ocr;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /** Where the camera screen saves the photo it takes. */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
