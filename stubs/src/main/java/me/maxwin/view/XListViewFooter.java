// Stand-in for a pull-to-refresh list library's footer (not available): the "load more" footer
// that the app's View/PullListView is built on. It inflates R.layout.xlistview_footer;
// xlistview_footer_content is the part that is lifted by the bottom margin while the list is
// pulled up, xlistview_footer_hint_textview shows the state.
package me.maxwin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app1.R;

public class XListViewFooter extends LinearLayout {

    private View content;
    private TextView hintView;

    public XListViewFooter(Context context) {
        super(context);
        View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content = findViewById(R.id.xlistview_footer_content);
        hintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
    }

    // 0 normal, 1 ready to load (pulled past the threshold), 2 loading
    public void setState(int state) {
        if (state == 1) {
            hintView.setText("松开载入更多");
        } else if (state == 2) {
            hintView.setText("正在加载...");
        } else {
            hintView.setText("查看更多");
        }
    }

    public void setBottomMargin(int height) {
        if (height < 0) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        lp.bottomMargin = height;
        content.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        return ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).bottomMargin;
    }

    // hide: the footer takes no room, e.g. when there is nothing more to load
    public void hide() {
        content.setVisibility(View.GONE);
    }

    // show
    public void show() {
        content.setVisibility(View.VISIBLE);
    }
}
