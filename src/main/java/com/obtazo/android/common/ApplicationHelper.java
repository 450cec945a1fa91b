/*
 * Abstract lifecycle contract whose onCreate returns the helper, plus a static check for whether
 * the running application has the debuggable flag set.
 */
package com.obtazo.android.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public abstract class ApplicationHelper {

    public abstract ApplicationHelper onCreate(Context context);
    public abstract void onTerminate(Context context);

    public static boolean isDebugBuild(Context ctx) {
        final ApplicationInfo appInfo = ctx.getApplicationInfo();
        return (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

}
