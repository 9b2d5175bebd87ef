package com.velbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.baidu.iknow.imageloader.cache.UrlSizeKey;
import com.baidu.iknow.imageloader.drawable.CustomDrawable;
import com.baidu.iknow.imageloader.drawable.GifDrawable;
import com.baidu.iknow.imageloader.request.ImageLoader;
import com.baidu.iknow.imageloader.request.ImageLoadingListener;
import com.baidu.iknow.imageloader.widgets.CustomImageView;
import com.velbelio.R;
import com.velbelio.iinterface.IActivity;
import com.velbelio.util.AppUtils;
import com.velbelio.view.PhotoPreview.GalleryViewPager;
import com.velbelio.view.PhotoPreview.GestureImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageBrowserActivity extends IActivity implements ViewPager.OnPageChangeListener, Animation.AnimationListener {

    private int imageCount;
    private GalleryViewPager galleryViewPager;
    private PagerAdapter pagerAdapter;
    private TextView pageNumberView;

    int imageIndex;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    List<String> imageUrls;
    private boolean isScrolling;

    private volatile Map<String, Boolean> imageLoadStates = new HashMap<>();

    public static Intent createIntent(Context context, int index, List<String> originImageUrls) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putExtra("image_index", index);
        intent.putExtra("image_urls", new ArrayList<>(originImageUrls));
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        imageUrls = bundle.getStringArrayList("image_urls");
        imageIndex = bundle.getInt("image_index");
        if (imageUrls == null || imageUrls.size() == 0) {
            finish();
            return;
        }
        imageCount = imageUrls.size();
        for (String url : imageUrls) {
            imageLoadStates.put(url, false);
        }
        if (imageIndex < 0 || imageIndex > imageCount - 1) {
            finish();
            return;
        }
        initViews();
        updatePageNumber(imageIndex, imageCount);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position != 0 || positionOffset != 0 || positionOffsetPixels != 0) {
            int lastCount = pagerAdapter.getCount() - 1;
        }

    }

    private void initViews() {
        pageNumberView = (TextView) findViewById(R.id.aib_tv_page_number);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fadeInAnimation.setAnimationListener(this);
        fadeOutAnimation.setAnimationListener(this);
        galleryViewPager = (GalleryViewPager) findViewById(R.id.aib_gvp_gallery_view_pager);
        galleryViewPager.setOffscreenPageLimit(3);
        galleryViewPager.setOnPageChangeListener(this);
        pagerAdapter = new ImagePagerAdapter();
        galleryViewPager.setAdapter(pagerAdapter);
        galleryViewPager.setCurrentItem(imageIndex);
    }

    @Override
    public void onPageSelected(int position) {
        imageIndex = position;
        updatePageNumber(imageIndex, imageCount);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
        case android.support.v4.view.ViewPager.SCROLL_STATE_IDLE:
            isScrolling = false;
            break;
        case android.support.v4.view.ViewPager.SCROLL_STATE_DRAGGING:
            isScrolling = true;
            break;
        case android.support.v4.view.ViewPager.SCROLL_STATE_SETTLING:
            isScrolling = true;
            break;
        }
    }

    private void updatePageNumber(int index, int count) {
        pageNumberView.setText(Integer.toString(index + 1) + "/" + count);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public ImagePagerAdapter() {
            inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            GalleryViewPager galleryContainer = (GalleryViewPager) container;
            View view = (View) object;
            galleryContainer.currentView = (GestureImageView) view.findViewById(R.id.aibpi_giv_image);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.vw_image_browser_pager_item, null);

            final GestureImageView imageView = (GestureImageView) imageLayout.findViewById(R.id.aibpi_giv_image);
            final CustomImageView gifView = (CustomImageView)imageLayout.findViewById(R.id.gif_image);
            final View loadingView = imageLayout.findViewById(R.id.aibpi_rl_loading_view);


            final String url = imageUrls == null ? "" : imageUrls.get(position);
            loadingView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.image_browser_loading);
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(UrlSizeKey key) {
                        if (!ImageLoader.getInstance().getShowImage()){
                            loadingView.setVisibility(View.GONE);
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_picture);
                            int imageWidth = bitmap.getWidth();
                            int imageHeight = bitmap.getHeight();

                            float mScaleX = (float) AppUtils.getScreenWidth(ImageBrowserActivity.this) / imageWidth;
                            float mScaleY = (float) AppUtils.getScreenHeight(ImageBrowserActivity.this) / imageHeight;
                            float mScale = Math.min(mScaleX, mScaleY);
                            imageView.setVisibility(View.VISIBLE);
                            gifView.setVisibility(View.GONE);
                            imageView.setStartingScale(mScale);
                            imageView.setImageBitmap(bitmap);
                        }
                }
                @Override
                public void onLoadingFailed(UrlSizeKey key, Exception exception) {
                        loadingView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        gifView.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.ic_default_picture);
                }

                @Override
                public void onLoadingComplete(UrlSizeKey key, CustomDrawable drawable, boolean fromCache) {
                        if (ImageLoader.getInstance().getShowImage())
                        {
                            loadingView.setVisibility(View.GONE);
                            if (drawable != null) {
                                if (drawable instanceof GifDrawable) {
                                    imageView.setVisibility(View.GONE);
                                    gifView.setVisibility(View.VISIBLE);
                                    gifView.url(url);

                                } else {
                                    imageView.setVisibility(View.VISIBLE);
                                    gifView.setVisibility(View.GONE);

                                    Bitmap bitmap = drawable.asBitmap();
                                    if (bitmap != null) {
                                        int imageWidth = bitmap.getWidth();
                                        int imageHeight = bitmap.getHeight();

                                        float mScaleX = (float) AppUtils.getScreenWidth(ImageBrowserActivity.this) / imageWidth;
                                        float mScaleY = (float) AppUtils.getScreenHeight(ImageBrowserActivity.this) / imageHeight;
                                        float mScale = Math.min(mScaleX, mScaleY);

                                        imageView.setStartingScale(mScale);
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }

                            }
                        }
                }
                @Override
                public void onLoadingCancelled(UrlSizeKey key) {
                }

            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view.equals(object)) && (view == object);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
