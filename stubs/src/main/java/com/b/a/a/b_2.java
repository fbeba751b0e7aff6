// Stand-in for an obfuscated APK channel-info value (not available): the channel and extra
// key/values that a packaging tool writes into the APK. Only used as a return type here.
package com.b.a.a;

public class b_2 {
}
