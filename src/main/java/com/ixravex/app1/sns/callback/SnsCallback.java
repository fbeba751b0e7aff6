// Stand-in for the app's social-share module (its sources are missing): the callback of a
// sign-in or share on a social platform.
package com.ixravex.app1.sns.callback;

import com.ixravex.app1.sns.ShareException;

public interface SnsCallback<T> {
    void onStart();

    void onComplete(T result);

    void onError(ShareException error);

    void onCancel();
}
