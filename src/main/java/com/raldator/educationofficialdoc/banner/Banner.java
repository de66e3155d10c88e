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

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<StyleItem> styles, BannerImageAdapter adapter) {
        adapter.styles = styles;
        this.adapter = adapter;
    }

    /**
     * Style 0, the only one in use, draws no indicator of the banner's own: the view draws its dots.
     */
    public void setBannerStyle(int bannerStyle) {
    }

    public void start() {
        // Setting the adapter again drops the old pages and shows the data from page 0.
        setAdapter(adapter);
    }
}
