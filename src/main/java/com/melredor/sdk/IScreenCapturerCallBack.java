package com.melredor.sdk;

/**
 * Passed to the game through MelreDorListener.onScreenCapturer.
 */
public interface IScreenCapturerCallBack {
}
