// Stand-in (stubs/) for the Apportable runtime's thread helper: there is no GL thread here, so the runnable runs at once.
package com.apportable.utils;

public class ThreadUtils {
    public static void runOnGlThread(Runnable runnable) {
        runnable.run();
    }
}
