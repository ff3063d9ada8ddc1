/*
 * Shows a row of ImageItem thumbnails in a RecyclerView, each drawn by the ImageLoader configured
 * on the ImagePicker singleton into a square of fixed size. Both the constructor and refreshData
 * replace the whole list and turn null or empty input into a new empty list, so getItemCount
 * always has a list to measure.
 */
package com.norrovel.dating.imagepicker.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrovel.dating.imagepicker.ImagePicker;
import com.norrovel.dating.imagepicker.R;
import com.norrovel.dating.imagepicker.bean.ImageItem;
import com.norrovel.dating.imagepicker.loader.ImageLoader;
import com.norrovel.dating.imagepicker.util.Utils;

import java.util.ArrayList;

public class DisplayThumRecyclerAdapter extends RecyclerView.Adapter<DisplayThumRecyclerAdapter.DisplayViewHolder> {

    private Activity mActivity;
    private ArrayList<ImageItem> images;
    private LayoutInflater mInflater;
    private ImagePicker imagePicker = ImagePicker.getInstance();
    private ArrayList<ImageItem> mSelectedImages = imagePicker.getSelectedImages();

    /**
     * Target width and height for every thumbnail, converted once from 46dp by Utils.dp2px.
     */
    private int mImageSize;

    public DisplayThumRecyclerAdapter(Activity activity, ArrayList<ImageItem> images) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mImageSize = Utils.dp2px(activity, 46f);
        // Null and empty input both become a new list, so images is never null.
        if (images == null || images.size() == 0) {
            images = new ArrayList<>();
        }
        this.images = images;
    }

    /**
     * Keeps the caller's list reference when it is non-empty and redraws every row.
     */
    public void refreshData(ArrayList<ImageItem> images) {
        if (images == null || images.size() == 0) {
            images = new ArrayList<>();
        }
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public DisplayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.adapter_display_image, parent, false);
        return new DisplayViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DisplayViewHolder holder, int position) {
        if (images.size() > 0) {
            ImageItem item = images.get(position);
            ImageLoader imageLoader = imagePicker.getImageLoader();
            // The same size is passed as both width and height, so each request asks for a square.
            imageLoader.displayImage(mActivity,item.path,holder.imgDisplay, mImageSize, mImageSize);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class DisplayViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imgDisplay;

        DisplayViewHolder(View itemView) {
            super(itemView);
            imgDisplay = itemView.findViewById(R.id.imgDisplay);
        }
    }

}
