package com.special.picturerecovery.helper;

/**
 * The picture types the scan recovers, each known by its name as a file extension or by the first
 * bytes of the file (hex). WEBP's header is only "RIFF", so it also needs "WEBP" at the end of the
 * twelve bytes read.
 */
public enum FileType {
    JPG("FFD8FF", null),
    JPEG("FFD8FF", null),
    PNG("89504E470D0A1A0A", null),
    GIF("47494638", null),
    BMP("424D", null),
    WEBP("52494646", "57454250");

    private final String header;
    private final String extension;

    FileType(String header, String extension) {
        this.header = header;
        this.extension = extension;
    }

    public static FileType[] supportedTypes() {
        return values();
    }

    public String getHeader() {
        return header;
    }

    /** Whether the header must also end with getExtension(). */
    public boolean requiresExtension() {
        return extension != null;
    }

    public String getExtension() {
        return extension;
    }
}
