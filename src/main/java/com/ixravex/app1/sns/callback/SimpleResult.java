// Stand-in for the app's social-share module (its sources are missing): the result of a
// sign-in or share that carries no data.
package com.ixravex.app1.sns.callback;

public class SimpleResult {
}
