/*
 * Lists the four kinds of announcement: SMS, call, notification and test.
 */
package com.zennotec.callernameannoucer.callername;

public enum AnnouncementType {
    SMS,
    CALL,
    NOTIFICATION,
    TEST
}
