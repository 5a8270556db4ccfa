/*
 * Supplies the two pages of BusContainer's pager: position 0 builds a BusOpFrag and position 1 a
 * BusTechFrag, each made new when the pager asks.
 */
package com.BranoVex.rechev;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class BusFragAdapt extends FragmentStateAdapter {


    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch(position)
        {
            case 0:
                return new BusOpFrag();

            case 1:
                return new BusTechFrag();

            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        // Must equal the number of cases in createFragment.
        return 2;
    }

    public BusFragAdapt(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }
}
