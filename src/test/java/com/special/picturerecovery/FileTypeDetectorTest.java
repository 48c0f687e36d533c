/*
 * Checks that FileTypeDetector.detect names a picture's type either from its file extension or
 * from its leading magic bytes, and returns null for anything else. Each case writes a 64-byte
 * file into a JUnit temporary folder, with the given head at the start and zeros after it.
 */
package com.special.picturerecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.special.picturerecovery.helper.FileType;
import com.special.picturerecovery.helper.FileTypeDetector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileTypeDetectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String file(String name, byte[] head) throws Exception {
        File file = folder.newFile(name);
        // A head must fit in 64 bytes or arraycopy throws. The zero padding means a short head
        // such as "BM" is followed by zeros, never by stray bytes.
        byte[] data = new byte[64];
        System.arraycopy(head, 0, data, 0, head.length);
        Files.write(file.toPath(), data);
        return file.getPath();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void picturesAreKnownByExtensionOrByTheirFirstBytes() throws Exception {
        FileType[] all = FileType.supportedTypes();
        // An empty head leaves 64 zero bytes, so only the .png name can make this a PNG.
        assertEquals(FileType.PNG, FileTypeDetector.detect(file("shot.png", new byte[0]), all));
        // The reverse case: no type claims a .cnt name, so the FF D8 FF start alone decides JPG.
        assertEquals(FileType.JPG, FileTypeDetector.detect(file("1500.cnt", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1}), all));
        assertEquals(FileType.GIF, FileTypeDetector.detect(file("anim.tmp", ascii("GIF89a")), all));
        assertEquals(FileType.BMP, FileTypeDetector.detect(file("raw.0", ascii("BM")), all));
        // RIFF is also the start of sound files: a WEBP says so in bytes 8 to 11
        assertEquals(FileType.WEBP, FileTypeDetector.detect(file("cache.1", ascii("RIFF\0\0\0\0WEBP")), all));
        assertNull(FileTypeDetector.detect(file("sound.1", ascii("RIFF\0\0\0\0WAVE")), all));
        // ASCII text under a .txt name matches neither way.
        assertNull(FileTypeDetector.detect(file("notes.txt", ascii("hello")), all));
    }
}
