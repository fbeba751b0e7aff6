// Stand-in for the app's social-share module (its sources are missing): gives the share handler
// of a social platform (0 and 2 are asked for). The platforms' SDKs are not part of this build,
// so every handler is one that cannot reach its platform.
package com.ixravex.app1.sns;

import android.app.Activity;

public class ShareFactory {

    public static ShareHandler getHandler(Activity activity, int platform) {
        return new ShareHandler();
    }
}
