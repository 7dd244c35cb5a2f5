package com.duowan.bbs.activity;

import android.os.Bundle;

import com.duowan.bbs.adapter.AtMessageAdapter;
import com.duowan.bbs.adapter.BaseListAdapter;

public class AtMessageFragment extends BaseRecyclerViewFragment {

    /**
     * Returns a new fragment with an empty arguments bundle.
     */
    public static AtMessageFragment showLoading() {
        Bundle args = new Bundle();
        AtMessageFragment fragment = new AtMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public AtMessageAdapter hideLoading() {
        return new AtMessageAdapter(n());
    }

    @Override
    public void loadData(int page, boolean isNextPage) {

    }

    @Override
    public BaseListAdapter createAdapter() {
        return hideLoading();
    }

}
