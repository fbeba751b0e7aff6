/*
 * RecyclerView adapter for recommended products, each shown with a square image of the given
 * width, an optional overlay mask, a name and a price. onCreateViewHolder and onBindViewHolder
 * delegate to the public buildViewHolder and bindViewHolder. Every item layout uses this adapter
 * as its click listener. The bound product travels in the layout's tag and is handed to the
 * registered OnRecommendClickListener.
 */
package com.ixravex.app1.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.model.ProductDetail2;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class RecommendAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Activity activity;

    ArrayList<ProductDetail2> products;
    int imageWidth;
    private OnRecommendClickListener clickListener;

    public RecommendAdapter(ArrayList<ProductDetail2> products, int imageWidth, Activity activity){
        this.products = products;
        this.imageWidth = imageWidth;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return buildViewHolder(parent, i);
    }

    public RecommendViewHolder buildViewHolder(ViewGroup parent, int i) {

        View view = LayoutInflater.from(activity).inflate(R.layout.shop_item_detail_recomment_item, parent, false);

        RecommendViewHolder holder = new RecommendViewHolder(view);
        holder.image = (ImageView)view.findViewById(R.id.img);
        holder.imageMask = (ImageView)view.findViewById(R.id.imgMask);
        holder.nameView = (TextView)view.findViewById(R.id.name);
        holder.imageLayout = (FrameLayout)view.findViewById(R.id.cakeImgLayout);

        // The image frame is made square by setting both sides to imageWidth. The params object is
        // changed in place while the view is built.
        LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams();
        imgLayout.width = imageWidth;
        imgLayout.height = imageWidth;

        holder.priceView = (TextView)view.findViewById(R.id.price);
        holder.itemLayout = (LinearLayout)view.findViewById(R.id.itemLayout);
        holder.itemLayout.setOnClickListener(this);

        return holder;
    }

    /**
     * Whole values return their integer form, so 25.0 gives "25". Other values are rounded with US
     * symbols, so the text uses a dot and parses back with Double.valueOf. The result is that
     * Double's own toString: 3.456 gives "3.46" and 12.5 gives "12.5".
     */
    public String formatPrice(double price){

        int myNumber = (int)price;
        if (myNumber == price){
            return myNumber + "";
        }

        DecimalFormat decimalFormat = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
        DecimalFormat decimalFormat2 = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));

        Double df = Double.valueOf(decimalFormat.format(price));
        Double df2 = Double.valueOf(decimalFormat2.format(price));

        if(df == df2){
            return df2 + "";
        }else{
            return df + "";
        }
    }

    /**
     * Visibility is set in both branches because a recycled holder may still carry the state of an
     * earlier product.
     */
    public void bindImage(ImageView imageView, String url){
        //url 为空， image 隐藏
        if (StringUtils.isBlank(url)){
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(url).into(imageView);
        }
    }

    public void setClickListener(OnRecommendClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Binds position i. A price of exactly 0 falls back to getPriceText instead of ￥ plus
     * formatPrice. The product is stored as itemLayout's tag, which onClick casts back, so the tag
     * must be set on every bind.
     */
    public void bindViewHolder(RecommendViewHolder holder, int i) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.itemLayout.getLayoutParams();
        // Only the last item gets a 10 dp right margin; for example, with 5 products index 4 gets
        // it. Other items are reset to 0 because holders are reused across positions.
        float rightMarginDp = i == products.size() - 1 ? 10.0f : 0.0f;
        params.rightMargin = ShareUtil.dpToPx(activity.getApplicationContext(), rightMarginDp);

        //normal image
        ProductDetail2 product = products.get(i);
        // The default image shows while Picasso loads and replaces any picture left in a recycled
        // holder.
        Picasso.with(activity).load(product.getImageUrl())
                .placeholder(R.drawable.default_img)
                .into(holder.image);

        //mask image
        bindImage(holder.imageMask, product.getMaskUrl());

        //title
        holder.nameView.setText(product.getName());

        //price
        holder.priceView.setText(product.getPrice()==0 ? product.getPriceText() : "￥" + formatPrice(product.getPrice()));

        //click listener
        holder.itemLayout.setTag(products.get(i));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((RecommendViewHolder)holder, i);
    }

    @Override
    public void onClick(View v) {
        // Clicks made before setClickListener is called are dropped.
        if(clickListener != null){
            clickListener.onItemClick(v, (ProductDetail2)v.getTag());
        }
    }


    public static class RecommendViewHolder extends RecyclerView.ViewHolder{
        ImageView image;
        ImageView imageMask;
        TextView nameView;
        FrameLayout imageLayout;
        TextView priceView;
        LinearLayout itemLayout;


        public RecommendViewHolder(View view) {
            super(view);
        }
    }

    public interface OnRecommendClickListener{
        public void onItemClick(View view, ProductDetail2 product);
    }
}
