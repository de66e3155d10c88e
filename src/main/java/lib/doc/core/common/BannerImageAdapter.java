/*
 * Backs a ViewPager with one ImageView for each StyleItem in styles. The page view is built when
 * the pager asks for a page and removed when the pager lets it go. That view is also the key the
 * pager keeps for the page.
 */
package lib.doc.core.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图适配器: one page a card, showing its picture.
 */
public class BannerImageAdapter extends PagerAdapter {
    /**
     * Starts empty, so getCount is 0 and no page is built until Banner.setData puts its list here.
     */
    public List<StyleItem> styles = new ArrayList<>();

    @Override
    public int getCount() {
        return styles.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the very view it added, so identity alone matches a page to its
        // key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // FIT_CENTER keeps the picture's proportions inside the page.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(styles.get(position).imageRes);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
