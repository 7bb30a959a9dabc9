/*
 * Shell for the mall tab: it inflates a container layout and puts a MaterielHomeFragment into it
 * as a child fragment. newInstance stores two argument strings that nothing here reads.
 */
package com.galretec.buckle.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galretec.buckle.R;

/**
 * 商城: the mall tab, hosting the materiel goods list.
 */
public class MallFragment extends BaseFragment {

    public MallFragment() {
        // Required empty public constructor
    }

    public static MallFragment newInstance(String param1, String param2) {
        MallFragment fragment = new MallFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child is added only on a first creation; after a restore the child fragment manager
        // brings the earlier child back itself, so adding again would stack a second copy in the
        // container.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fr_mall_container, MaterielHomeFragment.newInstance("", "")).commit();
        }
    }
}
