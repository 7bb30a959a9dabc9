/*
 * Shows one shop description string in a TextView. newInstance puts its first argument into the
 * fragment arguments under ARG_PARAM1, onCreate copies it into shopInfo, and onViewCreated, which
 * the framework calls after onCreate, sets it on the inflated layout's info view. Because the text
 * lives in the arguments bundle, a fragment the framework rebuilds through the empty constructor
 * still finds it.
 */
package com.galretec.buckle.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galretec.buckle.R;

/**
 * 商家详情 tab of StoreDetailsActivity: the shop's own description.
 */
public class StoreItemDetailsFragment extends BaseFragment {

    /**
     * Bundle key for the description; newInstance writes it and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "SHOP-INFO";

    private String shopInfo;

    public StoreItemDetailsFragment() {
        // Required empty public constructor
    }

    public static StoreItemDetailsFragment newInstance(String param1, String param2) {
        StoreItemDetailsFragment fragment = new StoreItemDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shopInfo = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_item_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView infoTv = view.findViewById(R.id.tv_storeItemDetails_info);
        infoTv.setText(shopInfo);
    }
}
