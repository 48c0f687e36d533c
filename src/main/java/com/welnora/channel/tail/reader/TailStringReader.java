/*
 * Reads a UTF-8 string stored at the end of a file, followed by a two-byte little-endian length
 * and a fixed eight-byte marker. readTailString checks the marker with matchesMagic, decodes the
 * length with readLittleEndianShort, then reads the string stored just before it.
 */
package com.welnora.channel.tail.reader;

import java.io.DataInput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TailStringReader {

    /**
     * Compared byte for byte against the last eight bytes of the file.
     */
    static final byte[] magicBytes = new byte[] {108, 116, 108, 111, 118, 101, 122, 104};

    public TailStringReader() {

    }

    /**
     * Reads the UTF-8 string stored at the end of the file, laid out as
     * [string][little-endian short length][magic bytes].
     */
    public static String readTailString(File file) {
        String resultString = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file,"r");
            long apkLen = raf.length();
            byte[] magicChar = new byte[magicBytes.length];
            // Example: a 1000-byte file whose length field holds 20 has its marker at 992..999,
            // the length at 990..991 and the string at 970..989. A file shorter than eight bytes
            // gives a negative seek offset, which throws. Every exception is caught and leaves
            // null as the result.
            long offset = apkLen - magicChar.length;
            raf.seek(offset);
            raf.readFully(magicChar);
            if(!matchesMagic(magicChar))
                return "";
            offset = offset - 2;
            raf.seek(offset);
            short len = readLittleEndianShort(raf);
            // The length is a signed short, so zero, or any value above 32767 read unsigned,
            // returns "".
            if(len > 0) {
                offset = offset - len;
                raf.seek(offset);
                byte[] tailString = new byte[len];
                raf.readFully(tailString);
                resultString = new String(tailString,"UTF-8");
                return resultString;
            }
            else {
                return "";
            }
        }
        catch(UnsupportedEncodingException e ) {
            e.printStackTrace();
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if(raf != null) {
                try {
                    raf.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultString;
    }

    private static short readLittleEndianShort(DataInput in) throws IOException {
        byte[] buf = new byte[2];
        in.readFully(buf);
        ByteBuffer bb = ByteBuffer.wrap(buf);
        // For example, bytes 0x14, 0x00 give 20.
        return bb.order(ByteOrder.LITTLE_ENDIAN).getShort(0);
    }

    private static boolean matchesMagic(byte[] bytes) {
        if (bytes.length != magicBytes.length) {
            return false;
        }
        for (int i = 0; i < magicBytes.length; i++) {
            if (bytes[i] != magicBytes[i]) {
                return false;
            }
        }
        return true;
    }

}
