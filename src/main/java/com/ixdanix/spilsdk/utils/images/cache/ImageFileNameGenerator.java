package com.ixdanix.spilsdk.utils.images.cache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Names the disk cache's files: the image URL's last path part (its file name, query left out),
 * prefixed with the URL's hash so that two URLs with the same file name keep two files.
 */
public class ImageFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        String path = imageUri;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String fileName = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return Integer.toHexString(imageUri.hashCode()) + "_" + fileName;
    }
}
