package com.solmera.sdk;

/**
 * Stand-in for the game build's native hot-update loader, which loads the patched engine
 * libraries from the files directory before Unity starts. The game's native libraries are not
 * here, so there is nothing to load.
 */
public class Boostrap {
    public static void InitNativeLibBeforeUnityPlay(String filesDirPath) {
    }
}
