package com.ralvilix.scanner;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.FileNotFoundException;
import java.io.IOException;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Gives MediaStore.Images.Media.getBitmap back its Android behaviour (read the Uri and decode it):
 * Robolectric's own shadow returns a blank bitmap without reading anything. insertImage of a file
 * decodes it as Android does, with BitmapFactory in place of ImageDecoder, which needs Robolectric's
 * native graphics.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        return reflector(MediaReflector.class).getBitmap(resolver, uri);
    }

    @Implementation
    protected static String insertImage(ContentResolver resolver, String imagePath, String name,
                                        String description) throws FileNotFoundException {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            throw new FileNotFoundException(imagePath);
        }
        return MediaStore.Images.Media.insertImage(resolver, bitmap, name, description);
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
    }
}
