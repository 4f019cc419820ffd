/*
 * Callbacks a view implements to lay itself out for landscape or portrait.
 */
package com.pelveren.xplayer;

public interface IOrientationChanged {
    void onLandscapeOrientation();
    void onPortraitOrientation();
}
