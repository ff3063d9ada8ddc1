package com.norrovel.dating.lib.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

/**
 * Base page: the view comes from {@link #createView}, is injected, then handed to
 * {@link #viewCreated}. {@link #onHiddenChanged()} follows each change of {@link #isVisible}.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected Activity mActivity;
    protected boolean isVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MasonViewUtils.getInstance(view.getContext()).inject(this, view);
        viewCreated(view, savedInstanceState);
    }

    protected void viewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        onHiddenChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !hidden;
        onHiddenChanged();
    }

    /**
     * Called whenever the page is shown to or hidden from the user.
     */
    protected void onHiddenChanged() {
    }

    public void openPage(String pageName, Bundle extras) {
        CorePageManager.getInstance().openPage(getActivity(), pageName, extras);
    }

    /**
     * The signed-in user, or an empty one while nobody is signed in (during sign-up).
     */
    public UserBean getUser() {
        UserBean user = App.getCurrentUser();
        return user != null ? user : new UserBean();
    }
}
