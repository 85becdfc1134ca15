package com.vallerex.otp.pager;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

// Holds the section number of a page fragment
public class PageViewModel extends ViewModel {
    /**
     * Reads and writes go through MutableLiveData; getSectionNumber treats an unset value as 0.
     */
    private final MutableLiveData<Integer> value = new MutableLiveData<>();

    /**
     * Returns 0 when nothing was set, and processText then decrypts, since only section 1
     * encrypts.
     */
    int getSectionNumber() {
        int returned = 0;
        try {
            if (value.getValue() != null) {
                returned = value.getValue();
            }
        } catch (Exception e) {
            Log.e("otp_PageViewMModel", "Null Pointer Error: " + e.toString());
        }

        return returned;
    }

    void setSectionNumber(int index) {
        value.setValue(index);
    }
}
