/*
 * Renders a good's detail content as a list whose rows are text, images or empty spacers, chosen
 * by each item's type. getItemViewType maps item types onto five view types so that the list only
 * hands back reused rows of the matching kind. getItemView then inflates or reuses that kind of
 * row and binds it through a DetailHolder kept as the row's tag.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.LCApplication;
import com.velbelio.model.GoodsInfo;
import com.velbelio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopGoodDetailAdapter extends ItemListAdapter<GoodsInfo> {
    private LayoutInflater inflater;
    private int topPadding;
    private int bottomPadding;
    private int sidePadding;
    private Context context;

    public ShopGoodDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        sidePadding = AppUtils.dpToPx(context, 10);
        topPadding = sidePadding;
        bottomPadding = AppUtils.dpToPx(context, 10);
    }

    @Override
    public int getViewTypeCount() {
        // The declared view types are 0 to 4, and getItemViewType must stay in that range.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Item type 100 becomes view type 4. Any other type is returned as is, so item types are
        // expected to be 0 to 3 or 100.
        if (getItem(position).getType() == 100) {
            return 4;
        }
        return getItem(position).getType();
    }

    @Override
    public View getItemView(int position, GoodsInfo item, View convertView) {
        // Types 0, 2 and 3 bind the same text layout the same way. Because they are separate view
        // types, each type keeps its own recycled rows.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_shop_detail_type0, null);
                DetailHolder holder = new DetailHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text_tv);
                convertView.setTag(holder);
            }
            DetailHolder holder = (DetailHolder) convertView.getTag();
            holder.text.setText(item.getContent().getText());
        } else if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_shop_detail_type1, null);
                DetailHolder holder = new DetailHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img_iv);
                convertView.setTag(holder);
            }
            DetailHolder holder = (DetailHolder) convertView.getTag();
            ImageLoader.getInstance().displayImage(item.getContent().getImg(), holder.image,
                    LCApplication.getTransparentImageOptions());
            // Padding is set in both branches, because a reused image row may still carry the
            // bottom padding of the item it showed before.
            if (item.isNeedPaddingBottom()) {
                convertView.setPadding(0, 0, 0, bottomPadding);
            } else {
                convertView.setPadding(0, 0, 0, 0);
            }
        } else if (getItemViewType(position) == 2) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_shop_detail_type0, null);
                DetailHolder holder = new DetailHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text_tv);
                convertView.setTag(holder);
            }
            DetailHolder holder = (DetailHolder) convertView.getTag();
            holder.text.setText(item.getContent().getText());
        } else if (getItemViewType(position) == 3) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_shop_detail_type0, null);
                DetailHolder holder = new DetailHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text_tv);
                convertView.setTag(holder);
            }
            DetailHolder holder = (DetailHolder) convertView.getTag();
            holder.text.setText(item.getContent().getText());
        } else if (getItemViewType(position) == 4) {
            // Type 4 creates a new empty View on each call instead of reusing convertView.
            convertView = new View(context);
        }


        return convertView;
    }

    /**
     * Text rows fill only text, and image rows fill only image.
     */
    class DetailHolder {
        ImageView image;
        TextView text;
    }
}
