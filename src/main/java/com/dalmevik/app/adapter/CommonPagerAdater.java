/*
 * Pages platform fragments through one FragmentTransaction. instantiateItem and destroyItem open
 * it lazily, and finishUpdate commits it. Fragments are found again by a tag built from the
 * container ID and position, so a detached or recreated fragment is reattached rather than added
 * twice. setPrimaryItem moves menu visibility and the user-visible hint to the page on screen.
 */
package com.dalmevik.app.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of platform fragments, each kept alive and only detached when its page leaves. The page on
 * screen is the one whose user-visible hint is true.
 */
public class CommonPagerAdater extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;
    /**
     * This is null between updates. instantiateItem and destroyItem share it until finishUpdate
     * commits it.
     */
    private FragmentTransaction transaction;
    private Fragment primary;

    public CommonPagerAdater(FragmentManager fragmentManager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // For container ID 100 and position 2, the tag is "android:switcher:100:2". The same tag
        // finds the fragment again after it has been detached.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            // The list entry is added only when the manager holds no fragment with this tag.
            fragment = fragments.get(position);
            transaction.add(container.getId(), fragment, tag);
        }
        // Pages other than the primary one start hidden, so only the current page reports itself
        // visible.
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss avoids the exception that commit throws after state is
            // saved. executePendingTransactions runs the transaction at once, so fragment views
            // exist before isViewFromObject checks them.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view is its fragment's view, which exists only after the transaction has
        // executed.
        return ((Fragment) object).getView() == view;
    }
}
