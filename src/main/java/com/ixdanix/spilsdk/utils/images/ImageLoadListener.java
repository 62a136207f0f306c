package com.ixdanix.spilsdk.utils.images;

/**
 * Hears whether an image asked for through SpilSdk.requestImage was loaded.
 */
public interface ImageLoadListener {
    /**
     * The names are capitalized to match the Unity messages that ImageCallbacks sends under the
     * same names.
     */
    void ImageLoadSuccess(String localPath, int imageType, String imageId);

    void ImageLoadFailed(int imageType, String imageId);
}
