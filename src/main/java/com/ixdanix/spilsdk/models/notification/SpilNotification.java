package com.ixdanix.spilsdk.models.notification;

/**
 * A push notification the SDK has shown, as kept in "notificationDataList".
 */
public class SpilNotification {
    public String uniqueNotificationId;
    public boolean dismissed;
}
