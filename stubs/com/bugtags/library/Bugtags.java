// Stand-in for the Bugtags crash-reporting service: there is no service to report to, so start does nothing.
package com.bugtags.library;

import android.app.Application;

public final class Bugtags {

    private Bugtags() {
    }

    public static void start(String appKey, Application application, int invocationEvent) {
    }
}
