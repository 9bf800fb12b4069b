/*
 * Names the three sign-in platforms that SocialApi dispatches on.
 */
package com.sq.hwsocial.platform;

public enum PlatformType {
    GOOGLE_PLAY, FACEBOOK,PLAY_GAME_SERVICES,
}
