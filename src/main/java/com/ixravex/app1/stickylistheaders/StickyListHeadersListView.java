// Stand-in for the sticky-list-headers library that was copied into the app's package (not in
// the sources): taken from the served se.emilsjolander:stickylistheaders library.
package com.ixravex.app1.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List whose section headers stick to the top while their rows scroll.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
