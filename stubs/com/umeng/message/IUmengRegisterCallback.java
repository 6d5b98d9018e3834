package com.umeng.message;

/** Stand-in for the old Umeng push API (not served): told the device id once registered. */
public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
