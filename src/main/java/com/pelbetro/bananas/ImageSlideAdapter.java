/*
 * Pages through a fixed list of prepared views: each page is the stored view itself, attached to
 * the pager when needed and detached when the pager drops it.
 */
package com.pelbetro.bananas;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the views given to addView, in that order.
 */
public class ImageSlideAdapter extends PagerAdapter {
    private List<View> views = new ArrayList<View>();

    public void addView(View view) {
        views.add(view);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The returned view is also the page's key, which is why isViewFromObject compares by
        // identity; destroyItem detaches it but leaves it in the list to be attached again.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
