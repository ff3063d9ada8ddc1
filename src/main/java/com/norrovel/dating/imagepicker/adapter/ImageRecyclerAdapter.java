/*
 * Backs a grid of picker thumbnails, optionally led by a camera tile at adapter position 0, and
 * mirrors ImagePicker's shared selection onto each cell. A cell shows either its checkbox
 * (unselected) or its select badge (selected); the badges and checkboxes of cells shown as
 * selected are kept in two parallel lists, so later clicks, clearNumber and photo insertion can
 * flip earlier cells without rebinding them. In multi mode a running count limits picks to
 * selectLimit and numbers the badges; in single mode each new pick first reverts the oldest
 * tracked cell. Clicks notify the listener before ImagePicker's selection is changed, and binding
 * rebuilds a cell's look from that selection.
 */
package com.norrovel.dating.imagepicker.adapter;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovel.dating.imagepicker.ImagePicker;
import com.norrovel.dating.imagepicker.R;
import com.norrovel.dating.imagepicker.bean.ImageItem;
import com.norrovel.dating.imagepicker.util.Utils;
import com.norrovel.dating.imagepicker.view.SuperCheckBox;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.PermissionListener;
import com.norrovel.dating.lib.baseenum.PermissionEnum;
import com.norrovel.dating.lib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_CAMERA = 0;  //第一个条目是相机
    private static final int ITEM_TYPE_NORMAL = 1;  //第一个条目不是相机

    private Activity mActivity;
    private ImagePicker imagePicker;

    private boolean isShowCamera;    //是否显示相机

    private int mImageSize;          //每个条目的长度

    private ArrayList<ImageItem> images;            //当前需要显示的所有的图片数据
    private ArrayList<ImageItem> mSelectedImages;   //全局保存的已经选中的图片数据

    private LayoutInflater mInflater;

    /**
     * Select badges of cells currently shown as selected, in the order they were marked; in multi
     * mode, position i in this list is the badge numbered i + 1 after an unselect renumbers them.
     */
    private List<RelativeLayout> rlList = new ArrayList<>();
    /**
     * Checkboxes of the same cells, added and removed together with rlList; movePreState and
     * multiModeClearNumber walk both lists by index, so they rely on the two staying the same
     * length and order.
     */
    private List<TextView> tvListCbCheck = new ArrayList<>();


    /**
     * Called before the picker's selection changes, for unselects as well as picks; its position
     * is the adapter position, so with a camera tile it is one more than the index in images.
     */
    private OnImageItemClickListener listener;      //图片被点击的监听

    /**
     * Count of picks in multi mode, starting from the picker's selection when the adapter is
     * made. It is checked against selectLimit before a pick is accepted.
     */
    private int mSelectedNumber = 0;
    /**
     * A pick is refused when it would push the count past this value; for example with a limit of
     * 3 and 3 picks, a fourth click raises the count to 4, sees 4 > 3, drops it back to 3 and
     * shows a toast.
     */
    private int selectLimit = 1;

    private boolean multiMode = false;

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty list is replaced by a fresh empty one; otherwise the caller's list is held
     * as is, and setNotifyItemInserted inserts into it. The count starts at the size of the
     * picker's existing selection, so earlier picks count against selectLimit.
     */
    public ImageRecyclerAdapter(Activity activity, ArrayList<ImageItem> images, boolean isShowCamera, boolean multiMode) {
        mActivity = activity;
        if (images == null || images.size() == 0) this.images = new ArrayList<>();
        else this.images = images;
        mImageSize = Utils.getImageItemWidth(mActivity);
        imagePicker = ImagePicker.getInstance();
        this.isShowCamera = isShowCamera;
        mSelectedImages = imagePicker.getSelectedImages();
        mSelectedNumber = mSelectedImages.size();
        mInflater = LayoutInflater.from(activity);
        this.multiMode = multiMode;
    }

    /**
     * Same null and empty rule as the constructor; the full rebind lets every visible cell rebuild
     * its badge and tracking from mSelectedImages.
     */
    public void refreshData(ArrayList<ImageItem> images) {
        if (images == null || images.size() == 0) this.images = new ArrayList<>();
        else this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_CAMERA) {
            return new CameraViewHolder(mInflater.inflate(R.layout.adapter_camera_item, parent, false));
        }
        return new ImageViewHolder(mInflater.inflate(R.layout.adapter_image_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CameraViewHolder) {
            ((CameraViewHolder) holder).bindCamera();
        } else if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With the camera tile, only position 0 is the camera; without it, every position is an
        // image.
        return isShowCamera ? position == 0 ? ITEM_TYPE_CAMERA : ITEM_TYPE_NORMAL : ITEM_TYPE_NORMAL;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The camera tile adds one row, e.g. 5 images with the camera give 6 items.
        return isShowCamera ? images.size() + 1 : images.size();
    }

    /**
     * Maps an adapter position to an image index: with the camera tile, position 3 reads
     * images.get(2) and position 0 yields null; without it, positions match indexes directly.
     */
    public ImageItem getItem(int position) {
        ImageItem item = null;
        if (isShowCamera) {
            if (position == 0) {
                return null;
            }
            item = images.get(position - 1);
        } else {
            item = images.get(position);
        }
        return item;
    }


    /**
     * 选择某个图片，改变选择状态
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView ivThumb;
        TextView tvSelect;
        RelativeLayout rlSelect;
        SuperCheckBox cbCheck;
        View checkView;

        ImageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            tvSelect = itemView.findViewById(R.id.tvSelect);
            rlSelect = itemView.findViewById(R.id.rl_select);
            checkView = itemView.findViewById(R.id.checkView);
            cbCheck = itemView.findViewById(R.id.cb_check);
            // Each cell fills its column's width and is mImageSize tall, the same size used for
            // the thumbnail.
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mImageSize));
        }

        /**
         * Both click listeners capture the position and item as of this bind, and both lead to the
         * same selection handler.
         */
        void bind(final int position) {
            final ImageItem imageItem = getItem(position);
            ivThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the thumbnail tap is guarded against rapid repeats; the checkView tap
                    // goes to the handler directly.
                    if (ViewUtils.isFastClick())
                        return;
                    handleClick2Choose(position, imageItem);
                }
            });
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick2Choose(position, imageItem);
                }
            });
            if (isMultiMode()) {
                initTvSelected(imageItem, true);
            } else {
                initTvSelected(imageItem, false);
            }

            // The thumbnail is requested as a square of mImageSize on each side.
            imagePicker.getImageLoader().displayImage(mActivity, imageItem.path, ivThumb, mImageSize, mImageSize);   //显示图片
        }

        /**
         * Chooses the look from membership in the picker's selection rather than from the view's
         * current state, since a recycled holder may still show another item's state.
         */
        private void initTvSelected(ImageItem imageItem, boolean multiMode) {
            // Starts from the unselected look so a recycled holder does not keep the previous
            // item's badge, and no longer tracks that badge; a selected item's badge is tracked.
            cbCheck.setVisibility(View.VISIBLE);
            rlSelect.setVisibility(View.GONE);
            rlList.remove(rlSelect);
            tvListCbCheck.remove(cbCheck);
            if (mSelectedImages.contains(imageItem)) {
                cbCheck.setVisibility(View.GONE);
                rlSelect.setVisibility(View.VISIBLE);
                rlList.add(rlSelect);
                tvListCbCheck.add(cbCheck);
                // In single mode the badge is shown without setting its text or color here; in
                // multi mode, with a selection of [a, b, c], binding c sets its badge to "3".
                if (multiMode && mSelectedNumber > 0) {
                    // The badge shows the item's place in the pick order.
                    tvSelect.setText(String.valueOf(mSelectedImages.indexOf(imageItem) + 1));
                    tvSelect.setBackgroundColor(ViewUtils.getColor(R.color.text_theme));
                }
            } else {
                cbCheck.setVisibility(View.VISIBLE);
                rlSelect.setVisibility(View.GONE);
            }
        }

        /**
         * Dispatches on the adapter's current mode, so a mode change applies to the next click
         * without rebinding.
         */
        private void handleClick2Choose(int position, ImageItem imageItem) {
            if (isMultiMode()) {
                handleMultiMode(position, imageItem);
            } else {
                handleUnMultiMode(position, imageItem);
            }
        }

        private void handleUnMultiMode(int position, ImageItem imageItem) {
            // The cell's state is read from the checkbox visibility. movePreState must run before
            // addCurrentState: the oldest tracked cell is reverted first, and running it after
            // would revert the cell just marked when nothing else was tracked. The picker's
            // selection is then cleared so only this item remains.
            if (cbCheck.getVisibility() == View.VISIBLE) {  //未选中状态
                if (listener != null)
                    listener.onImageItemClick(rootView, imageItem, position);  //已经选中的状态
                movePreState();
                addCurrentState();
                imagePicker.clearSelectedImages();
                imagePicker.addSelectedImageItem(position, imageItem, true);
            } else if (cbCheck.getVisibility() == View.GONE) { //已选中的状态

                if (listener != null)
                    listener.onImageItemClick(rootView, imageItem, position);   //未选中的状态
                uncheckedState();
                imagePicker.addSelectedImageItem(position, imageItem, false);
            }
        }

        /**
         * Removes this cell's badge and checkbox from the tracking lists by identity, wherever
         * they sit.
         */
        private void uncheckedState() {
            rlSelect.setVisibility(View.GONE);
            cbCheck.setVisibility(View.VISIBLE);
            rlList.remove(rlSelect);
            tvListCbCheck.remove(cbCheck);
        }

        /**
         * Appends this cell to the end of the tracking lists, so movePreState will revert it only
         * after the cells marked before it.
         */
        private void addCurrentState() {
            cbCheck.setVisibility(View.GONE);
            rlSelect.setVisibility(View.VISIBLE);
            rlList.add(rlSelect);
            tvListCbCheck.add(cbCheck);
        }

        /**
         * The count is raised before the limit check and lowered again on refusal, so a refused
         * click leaves the count, the views and the picker unchanged. On acceptance the badge
         * shows the new count, e.g. with two picks already made the third badge reads "3".
         */
        private void handleMultiMode(int position, ImageItem imageItem) {
            if (cbCheck.getVisibility() == View.VISIBLE) {  //未选中状态
                mSelectedNumber++;
                //判断选中数量的合法性
                if (mSelectedNumber > selectLimit) {
                    mSelectedNumber--;
                    Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(R.string.ip_select_limit, selectLimit), Toast.LENGTH_SHORT).show();
                } else {
                    if (listener != null)
                        listener.onImageItemClick(rootView, imageItem, position);  //已经选中的状态
                    cbCheck.setVisibility(View.GONE);
                    rlSelect.setVisibility(View.VISIBLE);
                    if (mSelectedNumber > 0) {
                        tvSelect.setBackgroundColor(ViewUtils.getColor(R.color.text_theme));
                        tvSelect.setText(String.valueOf(mSelectedNumber));
                    }
                    imagePicker.addSelectedImageItem(position, imageItem, true);
                    rlList.add(rlSelect);
                    tvListCbCheck.add(cbCheck);
                }
            } else if (cbCheck.getVisibility() == View.GONE) { //已选中的状态
                // Unselecting lowers the count, removes the item from the picker and from
                // tracking, then renumbers the remaining badges by their list position:
                // unselecting badge 2 of 1, 2, 3 leaves badges reading 1 and 2.
                if (listener != null)
                    listener.onImageItemClick(rootView, imageItem, position);   //未选中的状态
                rlSelect.setVisibility(View.GONE);
                cbCheck.setVisibility(View.VISIBLE);
                mSelectedNumber--;
                imagePicker.addSelectedImageItem(position, imageItem, false);
                rlList.remove(rlSelect);
                tvListCbCheck.remove(cbCheck);
                for (int i = 0; i < rlList.size(); i++) {
                    // Takes the badge's number text as the second child of the select layout, so
                    // the layout's child order must keep it there.
                    TextView tvSelect = (TextView) rlList.get(i).getChildAt(1);
                    tvSelect.setText(String.valueOf(i + 1));
                }
            }
        }
    }


    /**
     * Resets only the views and the count, never ImagePicker's selection: multi mode unmarks every
     * tracked cell, single mode reverts only the oldest tracked cell.
     */
    public void clearNumber() {
        if (isMultiMode()) {
            multiModeClearNumber();
        } else {
            movePreState();
        }
    }

    private void multiModeClearNumber() {
        //清理界面
        for (int i = 0; i < rlList.size(); i++) {
            rlList.get(i).setVisibility(View.GONE);
            tvListCbCheck.get(i).setVisibility(View.VISIBLE);
        }
        rlList.clear();
        tvListCbCheck.clear();
        // With the count back at zero, the next pick is numbered 1 and selectLimit is counted from
        // scratch.
        mSelectedNumber = 0;
    }


    /**
     * 移动状态
     */
    private void movePreState() {
        // Reverts only the cell at index 0: its badge is hidden, its checkbox shown, and both are
        // dropped. Each list is checked on its own, so empty lists leave this with nothing to do.
        if (rlList.size() > 0) {
            rlList.get(0).setVisibility(View.GONE);
            rlList.remove(0);
        }
        if (tvListCbCheck.size() > 0) {
            tvListCbCheck.get(0).setVisibility(View.VISIBLE);
            tvListCbCheck.remove(0);
        }
    }

    /**
     * 设置选择图片的上限
     */
    public void setSelectLimit(int limit) {
        // Applies from the next pick; picks already beyond a lowered limit stay selected.
        selectLimit = limit;
    }


    /**
     * 当拍照的时候,刷新显示数据
     *
     * @param currentItem 当前选择的图片数据
     * @param manager     当前的 LayoutManager
     */
    public void setNotifyItemInserted(final ImageItem currentItem, final LinearLayoutManager manager) {
        // Acts only when the camera tile is shown; otherwise the list is left unchanged. The new
        // photo goes to index 0 of images, which is adapter position 1 just after the tile, and
        // every cell from there on is rebound because all later positions shift by one.
        if (isShowCamera) {
            images.add(0, currentItem);
            notifyItemInserted(1);
            notifyItemRangeChanged(1, images.size());
            if (manager != null) {
                // After 300 ms the cell at position 1 is marked as selected; if it has no view by
                // then, findViewByPosition returns null and the marking is skipped.
                App.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeTakePictureShowSelectState(manager);
                    }
                }, 300);
            }
        }
    }

    /**
     * 修改第一个图片选择的样式
     */
    private void changeTakePictureShowSelectState(LinearLayoutManager manager) {
        // Position 1 is the first image after the camera tile, where setNotifyItemInserted placed
        // the new photo.
        View view = manager.findViewByPosition(1);
        if (view != null) {
            if (isMultiMode()) {
                handleMultiModeTakePictureState(view);
            } else {
                handleUnMultiModeTakePictureState(view);
            }
        }
    }

    /**
     * Same order as a single-mode click: the oldest tracked cell is reverted before the new cell
     * is marked and tracked. Each part is tracked only if the view contains it.
     */
    private void handleUnMultiModeTakePictureState(View view) {
        movePreState();
        RelativeLayout rl_select = view.findViewById(R.id.rl_select);
        if (rl_select != null) {
            rl_select.setVisibility(View.VISIBLE);
            rlList.add(rl_select);
        }
        SuperCheckBox cb_check = view.findViewById(R.id.cb_check);
        if (cb_check != null) {
            cb_check.setVisibility(View.GONE);
            tvListCbCheck.add(cb_check);
        }
    }

    /**
     * Unmarks every tracked cell on screen and sets the count to 1, so the new photo's badge reads
     * "1"; the picker's selection is not changed here.
     */
    private void handleMultiModeTakePictureState(View view) {
        //清理界面
        for (int i = 0; i < rlList.size(); i++) {
            rlList.get(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < tvListCbCheck.size(); i++) {
            tvListCbCheck.get(i).setVisibility(View.VISIBLE);
        }
        rlList.clear();
        tvListCbCheck.clear();
        mSelectedNumber = 1;

        TextView tvSelect = view.findViewById(R.id.tvSelect);
        RelativeLayout rl_select = view.findViewById(R.id.rl_select);
        if (tvSelect != null && rl_select != null) {
            rl_select.setVisibility(View.VISIBLE);
            tvSelect.setText(String.valueOf(mSelectedNumber));
            tvSelect.setBackgroundColor(ViewUtils.getColor(R.color.text_theme));
            rlList.add(rl_select);
        }
        SuperCheckBox cb_check = view.findViewById(R.id.cb_check);
        if (cb_check != null) {
            cb_check.setVisibility(View.GONE);
            tvListCbCheck.add(cb_check);
        }
    }

    /**
     * 选中图片的回调接口
     */
    public interface OnImageItemClickListener {
        void onImageItemClick(View view, ImageItem imageItem, int position);
    }

    /**
     * 点击拍照布局
     */
    private class CameraViewHolder extends RecyclerView.ViewHolder {

        View mItemView;
        ImageView imgTakePicture;

        CameraViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            imgTakePicture = itemView.findViewById(R.id.imgTakePicture);
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mImageSize));
        }

        void bindCamera() {
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewUtils.isFastClick())
                        return;
                    // The hosting activity must be a BaseActivity, as the cast fails for any other
                    // activity.
                    final BaseActivity baseActivity = (BaseActivity) mActivity;
                    if (baseActivity != null) {
                        // Asks for camera and storage permissions together; capture starts from
                        // onLessTarget and from onGranted, both with request code 1001, while the
                        // partial-grant and denial callbacks do nothing.
                        baseActivity.requestRunTimePermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {

                            @Override
                            public void onLessTarget() {
                                imagePicker.takePicture(baseActivity, 1001);
                            }

                            @Override
                            public void onGranted() {
                                imagePicker.takePicture(baseActivity, 1001);
                            }

                            @Override
                            public void onGranted(List<String> grantedPermission) {

                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {

                            }
                        }, PermissionEnum.CAMERA);
                    }
                }
            });
            // The camera tile's icon goes through the same image loader as the thumbnails, at the
            // same square size.
            imagePicker.getImageLoader().displayImage(mActivity, "Camera", imgTakePicture, mImageSize, mImageSize);
        }
    }
}
