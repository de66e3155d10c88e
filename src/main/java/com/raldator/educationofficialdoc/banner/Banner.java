package com.raldator.educationofficialdoc.banner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import lib.doc.core.common.BannerImageAdapter;
import lib.doc.core.common.StyleItem;

/**
 * 轮播图: pages through the cards that setData gives, from the first page on each start().
 */
public class Banner extends ViewPager {
    public BannerImageAdapter adapter;
    /**
     * 0 draws no indicator of the banner's own; the only style in use.
     */
    public int bannerStyle = 0;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<StyleItem> styles, BannerImageAdapter adapter) {
        adapter.styles = styles;
        this.adapter = adapter;
    }

    public void setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
    }

    public void start() {
        // Setting the adapter again drops the old pages and shows the data from page 0.
        setAdapter(adapter);
    }
}
