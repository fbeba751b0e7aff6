/*
 * Shows the user's favourited products as a paged, pull-to-refresh list, with an edit mode for
 * selecting and deleting entries. loadFavourites asks StoreApi for page pageIndex of size 20. Each
 * non-empty result is appended to items (or replaces it after a refresh) and advances pageIndex,
 * while an empty result or an error clears hasMore and stops paging. The inner adapter reads
 * items, selectedItems and editMode straight from the fragment, so changes to them only show after
 * notifyDataSetChanged. While editMode is true, refresh and load-more are ignored and row taps
 * toggle selection, which is reported to the host activity.
 */
package com.ixravex.app1.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tracking.stats.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.View.PullListView;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.manager.ImageHelper;
import com.ixravex.app1.model.Product;
import com.ixravex.app1.model.ProductList;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class FavouriteFragment extends BaseFragment implements me.maxwin.view.IXListViewListener {
    View rootView;
    PullListView listView;
    FavouriteAdapter adapter;
    /**
     * Set before a request starts and cleared in both callbacks; onLoadMore checks it so a second
     * page request is not started while one is in flight.
     */
    boolean isLoading;
    ArrayList<Product> items = new ArrayList();
    /**
     * Subset of items chosen in edit mode; membership uses Product equality, and it is emptied on
     * leaving edit mode and after a successful delete.
     */
    ArrayList<Product> selectedItems = new ArrayList();
    /**
     * Cleared by an empty page or by any error; once false, loadFavourites does nothing until
     * onRefresh sets it again.
     */
    boolean hasMore = true;
    String pageName = "ShopFavourListActivity";
    /**
     * pageIndex is the zero-based page requested next and grows by one for each non-empty result.
     */
    private int pageIndex = 0, pageSize = 20;
    private String collectionType = "shopCollection";
    private boolean editMode = false;
    /**
     * itemImageHeight is set in onActivityCreated and applied to a row's wrapper when that row
     * view is first inflated.
     */
    private int itemImageHeight, statusBarHeight;
    /**
     * The host activity, cast in onAttach; after each selection toggle it is told whether every
     * loaded row is selected.
     */
    private FavourFragment.SelectionListener collectionCallback;
    /**
     * Marks that the next non-empty result must replace the current rows instead of being
     * appended.
     */
    private boolean refreshing = false;
    private TextView emptyHint;

    /**
     * Falls back to 720 pixels when the fragment is detached, because getActivity() is then null.
     */
    public int getScreenWidth() {
        if (getActivity() == null) {
            return 720;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    // Pull-to-refresh: reload from the first page
    @Override
    public void onRefresh() {
        // In edit mode the pull gesture is cancelled at once, so the list is not reloaded under an
        // active selection.
        if (this.editMode) {
            this.listView.stopRefresh();
            return;
        }
        this.hasMore = true;
        this.isLoading = true;
        // Restarting at page 0 with refreshing set makes the next non-empty result clear the old
        // rows first; hasMore must be reset because loadFavourites returns early while it is
        // false.
        this.pageIndex = 0;
        this.refreshing = true;
        this.listView.setPullLoadEnable(true);
        loadFavourites();
    }

    // Load the next page
    @Override
    public void onLoadMore() {
        // Ignored while a request is in flight or in edit mode; when no more pages exist, only the
        // footer's load indicator is stopped.
        if (!this.isLoading && !this.editMode) {
            if (this.hasMore) {
                this.isLoading = true;
                loadFavourites();
                return;
            }
            this.listView.stopLoadMore();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scales a 750-wide design at 300 high: a 1080-pixel screen gives 1080*300/750 = 432, and
        // integer division drops any fraction.
        this.itemImageHeight = (getScreenWidth() * 300) / 750;
        this.statusBarHeight = ShareUtil.getScreenWidth(getActivity());
        // A null adapter means no page has arrived yet, so loading starts; when only the view is
        // recreated, the existing adapter and rows are attached to the new list without a new
        // request.
        if (this.adapter == null) {
            loadFavourites();
        } else {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FavourFragment.SelectionListener, otherwise this cast
        // throws ClassCastException on attach.
        collectionCallback = (FavourFragment.SelectionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.myfavourite_collection_fragment_layout, null);
        this.emptyHint = (TextView) this.rootView.findViewById(R.id.emptyHint);
        // Pull-down and pull-up gestures on this list come back to the fragment as onRefresh and
        // onLoadMore.
        this.listView = (PullListView) this.rootView.findViewById(R.id.xlv);
        this.listView.setPullLoadEnable(true);
        this.listView.setPullRefreshEnable(true);
        this.listView.setXListViewListener(this);
        return this.rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the analytics page timing covers only the
        // visible period.
        Analytics.onPageEnd(this.pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(this.pageName);
    }

    public void loadFavourites() {
        if (!this.hasMore) {
            return;
        }
        StoreApi.getFavoriteStrategies(this.pageIndex, this.pageSize, collectionType, new Callback<ProductList>() {
            @Override
            public void onFinish() {
                // Hides the list (8 is View.GONE) while it has no rows. The loading dialog is
                // shown only when page 0 is being loaded.
                FavouriteFragment.this.listView.setVisibility(FavouriteFragment.this.items.size() == 0 ? 8 : 0);
                FavouriteFragment.this.emptyHint.setVisibility(8);
                if (FavouriteFragment.this.pageIndex == 0) {
                    FavouriteFragment.this.showLoadingDialog("");
                }
            }

            @Override
            public void onItem(int code, ProductList result) {
                // Every response first dismisses the dialog and stops both list indicators, so the
                // pull gestures can fire again.
                FavouriteFragment.this.dismissLoadingDialog();
                FavouriteFragment.this.isLoading = false;
                FavouriteFragment.this.listView.stopLoadMore();
                FavouriteFragment.this.listView.stopRefresh();
                // A null or empty page ends paging and switches off pull-up loading; the empty
                // hint appears only if no rows were loaded before.
                if (result == null || result.getProducts() == null || result.getProducts().size() == 0) {
                    FavouriteFragment.this.hasMore = false;
                    FavouriteFragment.this.emptyHint.setVisibility(FavouriteFragment.this.items.size() == 0 ? 0 : 8);
                    FavouriteFragment.this.listView.setPullLoadEnable(false);
                    return;
                }
                // During a refresh the old rows stay on screen until new data arrives. They are
                // then cleared once before the new page is added, and refreshing is reset so later
                // pages append.
                if (FavouriteFragment.this.refreshing && FavouriteFragment.this.adapter != null) {
                    FavouriteFragment.this.refreshing = false;
                    FavouriteFragment.this.adapter.clearItems();
                }
                FavouriteFragment.this.hasMore = result.getProducts().size() >= 0;
                FavouriteFragment.this.listView.setPullLoadEnable(FavouriteFragment.this.hasMore);
                // On the very first page the result list itself becomes items; the adapter reads
                // items through the fragment, so later addItems calls extend this same list.
                if (FavouriteFragment.this.adapter == null) {
                    FavouriteFragment.this.items = result.getProducts();
                    FavouriteFragment.this.adapter = new FavouriteAdapter();
                    FavouriteFragment.this.listView.setAdapter(FavouriteFragment.this.adapter);
                } else {
                    FavouriteFragment.this.adapter.addItems(result.getProducts());
                }
                // Advanced only after a non-empty page, so the next onLoadMore asks for the
                // following page.
                FavouriteFragment.this.pageIndex = FavouriteFragment.this.pageIndex + 1;
                FavouriteFragment.this.listView.setVisibility(FavouriteFragment.this.items.size() == 0 ? 8 : 0);
            }

            @Override
            public void onResult(ApiException error) {
                // Any error stops paging by clearing hasMore but keeps the rows already shown;
                // only onRefresh re-enables loading.
                FavouriteFragment.this.listView.stopLoadMore();
                FavouriteFragment.this.listView.stopRefresh();
                FavouriteFragment.this.hasMore = false;
                FavouriteFragment.this.isLoading = false;
                FavouriteFragment.this.dismissLoadingDialog();
            }
        });
    }

    /**
     * Needs the adapter to exist, which means at least one page has loaded; selects every row
     * currently in items.
     */
    public void selectAll() {
        this.selectedItems.clear();
        this.selectedItems.addAll(this.items);
        this.adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        this.selectedItems.clear();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Sends the SKUs of all selected products in one request; with nothing selected, no request is
     * made.
     */
    public void deleteSelected() {
        if (this.selectedItems != null && this.selectedItems.size() > 0) {
            ArrayList<String> args = new ArrayList();
            for (Product product : this.selectedItems) {
                args.add(product.getSku());
            }
            StoreApi.favoriteStrategies(args, new Callback<KeyValueResult>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onItem(int code, KeyValueResult result) {
                    // Rows are removed locally only when the response's msg value contains OK; any
                    // other reply, or an error, leaves items and the selection unchanged.
                    if(result.getValue("msg").contains("OK")){
                        Iterator it = FavouriteFragment.this.selectedItems.iterator();
                        while (it.hasNext()) {
                            FavouriteFragment.this.items.remove((Product) it.next());
                        }
                        FavouriteFragment.this.selectedItems.clear();
                        FavouriteFragment.this.adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onResult(ApiException error) {

                }
            });
        }
    }

    public void enterEditMode() {
        // Adds 53.3dp of bottom padding and sets editMode, which makes getView show check boxes
        // and makes refresh and load-more be ignored.
        this.listView.setPadding(0, 0, 0, ShareUtil.dpToPx(getActivity(), 53.3f));
        this.editMode = true;
        if (this.adapter == null) {
            return;
        }
        this.adapter.notifyDataSetChanged();
    }

    public void exitEditMode() {
        this.selectedItems.clear();
        this.editMode = false;
        this.listView.setPadding(0, 0, 0, 0);
        // If deletions emptied the list, a full reload from page 0 starts instead of a redraw.
        if (this.items.size() > 0) {
            this.adapter.notifyDataSetChanged();
        } else {
            onRefresh();
        }
    }

    /**
     * Holds no data of its own: the row count, row contents and selection state all come from the
     * enclosing fragment's fields.
     */
    class FavouriteAdapter extends BaseAdapter {
        FavouriteAdapter() {
        }

        public void clearItems() {
            FavouriteFragment.this.items.clear();
            notifyDataSetChanged();
        }

        public void addItems(ArrayList<Product> items) {
            FavouriteFragment.this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Unlike the fragment's method of the same name, this has no fallback and needs the
         * fragment to be attached.
         */
        public int getScreenWidth() {
            DisplayMetrics dm = new DisplayMetrics();
            FavouriteFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        }

        // Height scaled from a 750px-wide layout
        private int getItemHeight() {
            // Example: a 1080-pixel screen gives 1080/750*280 = 403.2, truncated to 403.
            return (int) ((((double) getScreenWidth()) / 750.0d) * 280.0d);
        }

        @Override
        public int getCount() {
            return FavouriteFragment.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return FavouriteFragment.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // A recycled view carries its ViewHolder in its tag; a new row is inflated only when
            // no view is passed in.
            if (view == null) {
                holder = new ViewHolder();
                view = FavouriteFragment.this.getActivity().getLayoutInflater().inflate(R.layout.collections_layout, null);
                holder.image = (ImageView) view.findViewById(R.id.img);
                holder.wrapper = (FrameLayout) view.findViewById(R.id.wrapper);
                holder.checkBox = (CheckBox) view.findViewById(R.id.selectHint);
                holder.title = (TextView) view.findViewById(R.id.words);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.wrapper.getLayoutParams();
                // The wrapper starts at itemImageHeight; on every bind below, the height field of
                // the same params object is then set to getItemHeight.
                layoutParams.height = FavouriteFragment.this.itemImageHeight;
                holder.wrapper.setLayoutParams(layoutParams);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Product item = (Product) FavouriteFragment.this.items.get(position);
            holder.title.setText(item.getModel());
            // The title is hidden (8 is View.GONE) when the model text is blank.
            holder.title.setVisibility(StringUtils.isBlank(item.getModel()) ? 8 : 0);
            ImageHelper.getInstance().display(item.getBarcode(), holder.image);
            FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) holder.wrapper.getLayoutParams();
            imageLayoutParams.height = getItemHeight();
            // Click listeners are replaced on every bind because a recycled view can move between
            // items and between modes.
            if (FavouriteFragment.this.editMode) {
                if (FavouriteFragment.this.selectedItems.contains(item)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setVisibility(0);
                view.setOnClickListener(new SelectClickListener(item, holder.checkBox));
            } else {
                holder.checkBox.setVisibility(8);
                // Outside edit mode, a tap opens the product's getSize() value as a URL.
                view.setOnClickListener(new LinkClickListener(item.getSize()));
            }
            return view;
        }

        class LinkClickListener implements View.OnClickListener {
            String url;

            LinkClickListener(String url) {
                this.url = url;
            }

            @Override
            public void onClick(View v) {
                // A blank value makes the tap do nothing.
                if (StringUtils.isBlank(url)) {
                    return;
                }
                ShareUtil.openUrl(url, FavouriteFragment.this.getActivity());
            }
        }

        class SelectClickListener implements View.OnClickListener {
            CheckBox checkBox;
            Product item;

            SelectClickListener(Product item, CheckBox checkBox) {
                this.item = item;
                this.checkBox = checkBox;
            }


            @Override
            public void onClick(View v) {
                // Toggles membership, then tells the host true only when the selection count
                // equals the loaded row count, for example 20 of 20.
                if (FavouriteFragment.this.selectedItems.contains(this.item)) {
                    FavouriteFragment.this.selectedItems.remove(this.item);
                    this.checkBox.setChecked(false);
                } else {
                    FavouriteFragment.this.selectedItems.add(this.item);
                    this.checkBox.setChecked(true);
                }
                if (FavouriteFragment.this.selectedItems.size() == FavouriteFragment.this.items.size()) {
                    FavouriteFragment.this.collectionCallback.onSelectionChanged(true);
                } else {
                    FavouriteFragment.this.collectionCallback.onSelectionChanged(false);
                }
            }
        }

        class ViewHolder {
            CheckBox checkBox;
            ImageView image;
            TextView title;
            FrameLayout wrapper;

            ViewHolder() {
            }
        }
    }
}
