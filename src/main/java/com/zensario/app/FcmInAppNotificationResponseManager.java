/*
 * Lets the foreground screen receive a push title and its article data.
 */
package com.zensario.app;

public interface FcmInAppNotificationResponseManager {
    public void response(String fcmTitle, FcmDataObject fcmDataObject);

}
