package com.vallerex.otp.pager;

import android.util.Log;

import androidx.lifecycle.p;
import androidx.lifecycle.w;

// Holds the section number of a page fragment
public class PageViewModel extends w {
    /**
     * Reads and writes go through p; getSectionNumber treats an unset value as 0.
     */
    private final p<Integer> value = new p<>();

    /**
     * Returns 0 when nothing was set, and processText then decrypts, since only section 1
     * encrypts.
     */
    int getSectionNumber() {
        int returned = 0;
        try {
            if (value.e() != null) {
                returned = value.e();
            }
        } catch (Exception e) {
            Log.e("otp_PageViewMModel", "Null Pointer Error: " + e.toString());
        }

        return returned;
    }

    void setSectionNumber(int index) {
        value.k(index);
    }
}
