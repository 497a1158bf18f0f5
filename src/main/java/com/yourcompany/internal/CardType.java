/*
 * Enumerates card kinds; UNKNOWN and ANY sit beside concrete cards such as PAIRING, APP_INSTALL
 * and PLAYER.
 */
package com.yourcompany.internal;

/**
 * Constants for the card types.
 */
public enum CardType {
    UNKNOWN,
    ANY,
    CAST_INTRODUCTION,
    SMART_INSTALL,
    MULTI_DEVICE_SMART_INSTALL,
    GUIDED_APP_INSTALL,
    FINDING_DEVICE,
    DEVICE_SELECTION,
    PAIRING,
    MANUAL_APP_INSTALL,
    APP_INSTALL,
    DEVICE_STATUS,
    PLAYER,
    UNEXTENDED_PLAYER
}
