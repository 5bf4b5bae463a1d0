/*
 * Stand-in for the device's image decoder where Robolectric's has none: Robolectric decodes no
 * image from a file descriptor, which the photo form's preview opens, so this one reads the
 * descriptor as a stream. Registered by the test that submits a photo (ImageUploadServiceTest).
 */
package stubs.robolectric;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

@Implements(ImageDecoder.class)
public class FdImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
    }
}
