// Stand-in for the QQ open SDK (not available; QQ is not installed here): why a QQ share failed.
package com.tencent.tauth;

public class UiError {
}
