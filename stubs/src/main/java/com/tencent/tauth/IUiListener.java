// Stand-in for the QQ open SDK (not available; QQ is not installed here): the answer to a QQ
// share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
