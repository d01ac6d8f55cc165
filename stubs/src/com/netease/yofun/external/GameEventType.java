/*
 * Stand-in for the yofun channel SDK's game event types.
 */
package com.netease.yofun.external;

public enum GameEventType {
    ROLE_CREATE_SUCCESS, ROLE_UPGRADE, LOGIN_SUCCESS
}
