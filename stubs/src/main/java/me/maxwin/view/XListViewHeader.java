// Stand-in for a pull-to-refresh list library's header (not available): the pull-down header
// that the app's View/PullListView is built on. It inflates R.layout.xlistview_header, whose
// root is the part that grows with the pull; xlistview_header_content (fixed height) is the
// refresh threshold, xlistview_header_hint_textview shows the state and xlistview_header_time
// the last refresh time.
package me.maxwin.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app1.R;

public class XListViewHeader extends LinearLayout {

    private View container;
    private TextView hintView;

    public XListViewHeader(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM);
        container = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        // The header starts closed; setVisiableHeight opens it as the list is pulled down.
        addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
    }

    // 0 normal, 1 ready to refresh (pulled past the content height), 2 refreshing
    public void setState(int state) {
        if (state == 1) {
            hintView.setText("松开刷新数据");
        } else if (state == 2) {
            hintView.setText("正在加载...");
        } else {
            hintView.setText("下拉刷新");
        }
    }

    public void setVisiableHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        return container.getLayoutParams().height;
    }
}
