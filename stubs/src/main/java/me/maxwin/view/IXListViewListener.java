// Stand-in for a pull-to-refresh list library (not available): the list's listener interface
// (onRefresh, onLoadMore), called by the app's View/PullListView.
package me.maxwin.view;

public interface IXListViewListener {
    // pull-to-refresh released past the header height
    void onRefresh();

    // pulled up past the footer threshold, or the footer clicked
    void onLoadMore();
}
