// Stand-in for a hosted analytics agent (not available): the same agent as
// com.analytics.agent.Analytics under another name; nothing is recorded or sent.
package com.analytics.tracking;

public class Analytics extends com.analytics.agent.Analytics {
}
