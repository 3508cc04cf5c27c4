package com.example.sorting;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adapter over the goods list passed in, not a copy: one row per string.
 */
public class myAdapterGood extends ArrayAdapter<String> {

    myAdapterGood(Context context, ArrayList<String> goodslist) {
        // simple_list_item_1 is a bare TextView, so no field id is needed.
        super(context, android.R.layout.simple_list_item_1, goodslist);
    }
}
