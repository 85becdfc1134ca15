/*
 * Supplies the two pager pages, encrypt and decrypt. getItem creates a PageFragment with section
 * number position + 1, and getPageTitle titles each tab from TABS.
 */
package com.vallerex.otp.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.vallerex.otp.R;

// This Fragment Pager Manages encrypt and Decrypt Fragments
public class TabPagerAdapter extends FragmentPagerAdapter {
    private static final int[] TABS =
            new int[] {
                    R.string.tab_encrypt, R.string.tab_decrypt,
            };
    private final Context context;

    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        // With this behaviour, only the visible page is resumed, so PageFragment.onResume runs
        // each time its tab becomes current.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        try {
            // Position 0 becomes section 1 (encrypt) and position 1 becomes section 2 (decrypt).
            fragment = PageFragment.newInstance(position + 1);
        } catch (Exception e) {
            fragment = PageFragment.newInstance(position);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexed by position, so getCount must not exceed the size of TABS.
        return context.getResources().getString(TABS[position]);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
