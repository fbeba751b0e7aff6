// Stand-in for the sticky-list-headers library that was copied into the app's package (not in
// the sources): taken from the served se.emilsjolander:stickylistheaders library, whose adapter
// it renames.
package com.ixravex.app1.stickylistheaders;

/**
 * Adapter of a list whose section headers stick to the top: getHeaderId(position) groups the
 * rows, getHeaderView(position, convertView, parent) draws a group's header.
 */
public interface StickyHeaderAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
