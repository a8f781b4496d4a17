/*
 * Plain mutable bean with two flags, notifications on and notification sound on; both start false,
 * since the constructor sets nothing.
 */
package com.talmedor.edutube.settings;

public class NotificationForm {
    private boolean _notificationOn;
    private boolean _notificationSoundOn;

    public NotificationForm() {
    }

    public boolean isNotificationOn() {
        return _notificationOn;
    }

    public void setNotificationOn(boolean notificationOn) {
        _notificationOn = notificationOn;
    }

    public boolean isNotificationSoundOn() {
        return _notificationSoundOn;
    }

    public void setNotificationSoundOn(boolean notificationSoundOn) {
        _notificationSoundOn = notificationSoundOn;
    }
}
