/*
 * Supplies a ViewPager2 with three pages, creating each page's fragment on demand and handing
 * every one the base URL given at construction.
 */
package com.BranoVex.rechev;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class FragmentAdapter extends FragmentStateAdapter {
    String baseUrl;

    public FragmentAdapter(FragmentManager fm, Lifecycle lc, String baseUrl) {
        super(fm, lc);
        this.baseUrl = baseUrl;
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new AccessoryFragment(baseUrl);
            case 1:
                return new MainRepoFragment(baseUrl);
            case 2:
                return new TechnicalFragment(baseUrl);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Must match the cases in createFragment: a count above three would reach its null return.
        return 3;
    }
}
