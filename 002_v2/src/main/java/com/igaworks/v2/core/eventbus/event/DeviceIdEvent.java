/*
 * Event announcing one device identifier and its type, always with HIGH priority, the
 * ABX_COMMON_EVENT group and null metadata; EventBus.dispatch only logs its type and value.
 */
package com.igaworks.v2.core.eventbus.event;

public class DeviceIdEvent extends Event {
    public enum DeviceIdType {
        GOOGLE_AID,
        FIRE_AID,
        ANDROID_ID,
        ABX_DEVICE_ID
    }

    //GA_AID, FIRE_AID, ANDROID_ID, ABX_DEVICE_ID
    private DeviceIdType type;
    private String deviceId;
    private boolean limitAdTrackingEnabled;
    /**
     * The limit-ad-tracking flag is kept only for the FIRE_AID and GOOGLE_AID types; for
     * ANDROID_ID or ABX_DEVICE_ID it is forced to false, so (ANDROID_ID, id, true) yields false.
     */
    public DeviceIdEvent(DeviceIdType type, String deviceId, boolean limitAdTrackingEnabled) {
        super(EventPriority.HIGH,EventGroup.ABX_COMMON_EVENT, null);
        this.deviceId = deviceId;
        this.type = type;
        this.limitAdTrackingEnabled = false;
        if(type == DeviceIdType.FIRE_AID || type == DeviceIdType.GOOGLE_AID) {
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }
    }

    public String getDeviceId() {
        return this.deviceId;
    }
    public boolean isLimitAdTrackingEnabled() { return this.limitAdTrackingEnabled; }
    public DeviceIdType getType() {
        return this.type;
    }
}
