// Stand-in for the app's social-share module (its sources are missing): why a sign-in or share
// on a social platform failed.
package com.ixravex.app1.sns;

public class ShareException extends Exception {

    public ShareException(String message) {
        super(message);
    }
}
