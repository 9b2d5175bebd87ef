/*
 * Shows each brand as a list row with its logo and name, inflating the row layout only when no
 * recycled view is offered and loading the logo through the shared Universal Image Loader
 * instance.
 */
package com.velbelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.model.BrandItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BrandAdapter extends ItemListAdapter<BrandItem>
{
    private LayoutInflater inflater;
    private Context                    context;
    /**
     * Built once in the constructor: a single empty-logo drawable is shown while loading, for an
     * empty URI and on failure. Loaded logos are cached in memory and on disk and scaled exactly
     * to the view.
     */
    private DisplayImageOptions        displayOptions;

    public BrandAdapter(Context ctx)
    {
        super();
        this.context = ctx;
        this.inflater = LayoutInflater.from(this.context);
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.brand_logo_empty)
                .showImageForEmptyUri(R.drawable.brand_logo_empty)
                .showImageOnFail(R.drawable.brand_logo_empty)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public View getItemView(int position, BrandItem brandItem, View convertView)
    {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.brand_list_item, null);
        }

        // The views are looked up on every bind, since no holder is cached on the row.
        ImageView logoImage = (ImageView)convertView.findViewById(R.id.brand_image);
        TextView nameView = (TextView)convertView.findViewById(R.id.brand_name);

        // displayImage loads asynchronously; the loading drawable shows until this brand's logo
        // arrives.
        ImageLoader.getInstance().displayImage(brandItem.getBrandLogo(), logoImage, displayOptions);
        nameView.setText(brandItem.getBrandName());

        return convertView;
    }
}
