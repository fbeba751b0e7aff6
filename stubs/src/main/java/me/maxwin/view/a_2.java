// Stand-in for an obfuscated pull-to-refresh list library (not available): the list's listener
// interface (b = refresh, c = load more), called by the app's View/PullListView.
package me.maxwin.view;

public interface a_2 {
    // pull-to-refresh released past the header height
    void b();

    // pulled up past the footer threshold, or the footer clicked
    void c();
}
