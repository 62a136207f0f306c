package com.ixdanix.spilsdk.utils.images.cache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.util.Locale;

/**
 * Names the disk cache's files: the image URL's last path part (its file name, query left out),
 * prefixed with the URL's hash so that two URLs with the same file name keep two files. The name
 * keeps to what LruDiskCache accepts as a key: at most 64 of a-z, 0-9, '_' and '-'.
 */
public class ImageFileNameGenerator implements FileNameGenerator {
    private static final int MAX_LENGTH = 64;

    @Override
    public String generate(String imageUri) {
        String path = imageUri;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String fileName = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.US).replaceAll("[^a-z0-9_-]", "_");
        // The hash is 1 to 8 hex digits; negative hashes print unsigned.
        String name = Integer.toHexString(imageUri.hashCode()) + "_" + fileName;
        // Cutting to 64 characters may shorten the file name but never the hash prefix.
        return name.length() > MAX_LENGTH ? name.substring(0, MAX_LENGTH) : name;
    }
}
