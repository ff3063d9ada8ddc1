package com.norrovel.dating.imagepicker.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norrovel.dating.imagepicker.R;
import com.norrovel.dating.imagepicker.adapter.ImageRecyclerAdapter;
import com.norrovel.dating.imagepicker.bean.ImageItem;
import com.norrovel.dating.imagepicker.util.Utils;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

import java.util.ArrayList;

/**
 * A page of the picker: a grid of pictures from one source, and a button that connects the
 * source's account where it needs one.
 */
public abstract class BaseImagePickerFragment extends BaseFragment {
    @BindViewById
    protected RecyclerView rvImages;
    @BindViewById
    protected Button btnConnect;

    private ImageRecyclerAdapter mRecyclerAdapter;
    private GridLayoutManager mLayoutManager;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_picker, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        mLayoutManager = new GridLayoutManager(mContext, Utils.GRID_COLUMNS);
        rvImages.setLayoutManager(mLayoutManager);
    }

    /**
     * Shows the pictures, one pick at a time; the local page starts with the camera tile.
     */
    protected void showImages(ArrayList<ImageItem> images, boolean showCamera) {
        if (mRecyclerAdapter == null) {
            mRecyclerAdapter = new ImageRecyclerAdapter(getActivity(), images, showCamera, false);
            rvImages.setAdapter(mRecyclerAdapter);
        } else {
            mRecyclerAdapter.refreshData(images);
        }
    }

    /**
     * The grid's adapter, or null before any picture is listed.
     */
    public ImageRecyclerAdapter getmRecyclerAdapter() {
        return mRecyclerAdapter;
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return mLayoutManager;
    }
}
