package com.ixdanix.spilsdk.utils.permissions;

import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about permission answers.
 */
public class PermissionCallbacks extends UnityCallbacks {

    /** {"permissions":[{"permission", "granted"}]} */
    public void permissionResponse(String answers) {
        // The "permissions" array may be empty, and the payload is "{}" when the answer could not
        // be built.
        sendMessage("PermissionResponse", answers);
    }
}
