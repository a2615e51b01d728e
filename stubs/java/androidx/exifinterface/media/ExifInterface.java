/*
 * Stand-in for androidx's ExifInterface library (androidx.exifinterface, which no registry here
 * serves), which Glide reads an image's orientation with: the members Glide calls, handed on to
 * the platform's android.media.ExifInterface, which reads the same tags.
 */
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {

    private final android.media.ExifInterface platform;

    public ExifInterface(InputStream inputStream) throws IOException {
        platform = new android.media.ExifInterface(inputStream);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return platform.getAttributeInt(tag, defaultValue);
    }
}
