package com.galretec.buckle.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galretec.buckle.R;

/**
 * A plain page: no endpoint or bean feeds it yet, so the two arguments its callers pass are not kept.
 */
public class MyPrivateFlowFragment extends BaseFragment {

    public static MyPrivateFlowFragment newInstance(String param1, String param2) {
        return new MyPrivateFlowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_private_flow, container, false);
    }
}
