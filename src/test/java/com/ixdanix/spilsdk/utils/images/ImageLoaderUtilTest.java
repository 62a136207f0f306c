/*
 * Runs the image loader on small PNG files that are written into the activity's files directory
 * and loaded by file URL, so no network is involved. A request copies the image into a disk cache
 * whose path getImagePath then returns, and it reports success or failure to the game with the
 * image type and id passed in. Clearing the cache removes both the entry and the file. Preloading
 * takes its image urls from the items and bundles of game data fed straight to the SDK.
 */
package com.ixdanix.spilsdk.utils.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** The image jobs through the Unity bridge, on small PNG files loaded by file:// URL. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderUtilTest extends SpilTestSupport {

    @Before
    public void setUp() throws Exception {
        launch("{}");
    }

    @Test
    public void loadsAnImageIntoTheDiskCacheUntilCleared() throws Exception {
        String url = writePng("sword.png");
        // Strips the scheme to get back the source file, for comparison with the cached copy.
        File image = new File(url.substring("file://".length()));
        assertNull(activity.getImagePath(url));

        activity.requestImage(url, 1, "sword");

        JSONObject heard = new JSONObject(await("ImageLoadSuccess").get(0));
        String path = activity.getImagePath(url);
        assertEquals(path, heard.getString("localPath"));
        assertEquals(1, heard.getInt("imageType"));
        assertEquals("sword", heard.getString("imageId"));
        // The cached path is a separate copy rather than the source file, yet it has the same byte
        // length.
        assertFalse(path.equals(image.getAbsolutePath()));
        assertEquals(image.length(), new File(path).length());

        activity.clearDiskCache();
        assertNull(activity.getImagePath(url));
        assertFalse(new File(path).exists());
    }

    @Test
    public void aMissingImageFailsWithItsTypeAndId() throws Exception {
        // Points at a file that is never written, so the load must fail.
        String url = "file://" + new File(activity.getFilesDir(), "missing.png").getAbsolutePath();

        activity.requestImage(url, 2, "shield");

        JSONObject heard = new JSONObject(await("ImageLoadFailed").get(0));
        assertEquals(2, heard.getInt("imageType"));
        assertEquals("shield", heard.getString("imageId"));
        assertEquals("ImageLoadFailedError", heard.getJSONObject("error").getString("name"));
        assertTrue(messages("ImageLoadSuccess").isEmpty());
        assertNull(activity.getImagePath(url));
    }

    @Test
    public void preloadsTheItemAndBundleImagesOfTheGameData() throws Exception {
        String sword = writePng("sword.png");
        String pack = writePng("pack.png");
        // Feeds a gameData response directly to the SDK, so the item and bundle image urls are
        // known before preloading starts.
        SpilSdk.getInstance(activity).processResponseEvent(ResponseEvent.Build("{\"name\":\"gameData\",\"action\":\"request\","
                + "\"data\":{\"currencies\":[],\"items\":[{\"id\":1,\"name\":\"Sword\",\"imageUrl\":\"" + sword + "\"}],"
                + "\"bundles\":[{\"id\":2,\"name\":\"Pack\",\"imageUrl\":\"" + pack + "\"}]}}"), null);

        activity.preloadItemAndBundleImages();

        // Completion is reported once for the whole batch, with an empty message.
        assertEquals(List.of(""), await("ImagePreloadingCompleted"));
        assertTrue(activity.getImagePath(sword) != null && activity.getImagePath(pack) != null);
    }

    private String writePng(String name) throws Exception {
        File image = new File(activity.getFilesDir(), name);
        // A 2 by 2 RGB image is enough to produce a valid PNG file.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", image);
        return "file://" + image.getAbsolutePath();
    }
}
