/*
 * Called with the posted notification's name and the Bundle sent with it.
 */
package com.telnevex.commons.notificationcenter;

import android.os.Bundle;

public interface INotificationObserver {
    void onReceive(String name, Bundle userInfo);
}
