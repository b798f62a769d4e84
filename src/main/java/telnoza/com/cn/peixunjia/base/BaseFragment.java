/*
 * Fixes the order subclasses must follow: onCreate stores the host activity as context,
 * onCreateView returns whatever initView builds, and onActivityCreated calls initData once the
 * view exists and the host activity has finished its own creation.
 */
package telnoza.com.cn.peixunjia.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tab of MainActivity: builds its view in initView and loads it in initData.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so context is set before initView and initData
        // run.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }

    public abstract View initView(LayoutInflater inflater);

    public abstract void initData(Bundle savedInstanceState);
}
