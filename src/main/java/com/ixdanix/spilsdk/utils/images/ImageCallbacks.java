package com.ixdanix.spilsdk.utils.images;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game about the images it asked for. It is the listener of a requestImage that came
 * without one, so its load methods carry the listener's (and the Unity message's) names.
 */
public class ImageCallbacks extends UnityCallbacks implements ImageLoadListener {

    @Override
    public void ImageLoadSuccess(String localPath, int imageType, String imageId) {
        // The message is {"localPath", "imageType", "imageId"}.
        sendMessage("ImageLoadSuccess", image(imageType, imageId, "localPath", localPath));
    }

    @Override
    public void ImageLoadFailed(int imageType, String imageId) {
        try {
            // The error is nested as a JSON object, not as text, which is why the toJson string is
            // parsed back. The parse's checked exception is caught here.
            sendMessage("ImageLoadFailed", image(imageType, imageId, "error",
                    new JSONObject(ErrorCodes.ImageLoadFailedError.toJson())));
        } catch (JSONException e) {
            LoggingUtil.e("Could not build the ImageLoadFailed message: " + e.getMessage());
        }
    }

    public void imagePreloadingCompleted() {
        sendMessage("ImagePreloadingCompleted", "");
    }

    /**
     * The key and value are put first. If a put fails, the fields put so far are still sent.
     */
    private static String image(int imageType, String imageId, String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
            json.put("imageType", imageType);
            json.put("imageId", imageId);
        } catch (JSONException e) {
            LoggingUtil.e("Could not build the image message: " + e.getMessage());
        }
        return json.toString();
    }
}
