/*
 * Runs a tabbed image picker where the user picks from device photos or, unless a resource flag
 * limits it to local photos, from Instagram and Facebook pages, and then acts on the first
 * selected image. Selection changes arrive from the shared ImagePicker singleton in
 * onImageSelected, which remembers the source tab of the last pick in preSourceType and drops the
 * whole selection when a pick comes from another tab. displaySelectPicture then swaps a guide
 * panel and a thumbnail strip with short slide animations. On upload, a local image is handed to
 * ImageSelectorActivity for cropping and a remote one is uploaded by URL, merged into the cached
 * user profile and announced over EventBus. This screen also subscribes to several of those events
 * and finishes itself when one arrives, so the order of setResult, event posts and finish matters.
 */
package com.norrovel.dating.imagepicker.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.imagepicker.ImagePicker;
import com.norrovel.dating.imagepicker.adapter.DisplayThumRecyclerAdapter;
import com.norrovel.dating.imagepicker.adapter.GradImagePickerIndicatorAdapter;
import com.norrovel.dating.imagepicker.adapter.ImageRecyclerAdapter;
import com.norrovel.dating.imagepicker.bean.ImageItem;
import com.norrovel.dating.imagepicker.fragment.FaceBookImagePickerFragment;
import com.norrovel.dating.imagepicker.fragment.InatagramImagePickerFragment;
import com.norrovel.dating.imagepicker.fragment.LocalImagePickerFragment;
import com.norrovel.dating.imagepicker.view.GuidPhotoView;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.activity.ImageSelectorActivity;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.IndicatorTabBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.facebook.FbAlbumsBean;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.ApprovalEvent;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.ImageClipEvent;
import com.norrovel.dating.lib.event.ImageUploadFailedEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessWithInsAndFbEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.RecyclerViewNoBugLinearLayoutManager;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_image_grid")
@SuppressWarnings("unchecked")
public class ImageGridActivity extends BaseActivity implements ImagePicker.OnImageSelectedListener {

    /**
     * Guide panel shown while nothing is selected; displaySelectPicture swaps it with llDisplay
     * and slides whichever one is leaving.
     */
    @BindViewById private GuidPhotoView guid_layout;
    /**
     * Loading mask over the grid: made visible at the end of initUI and hidden once the local page
     * reports its permission result, two seconds later when permission was granted.
     */
    @BindViewById private ProgressCombineView image_grid_mask_root;
    @BindViewById private ImageView title_left;
    @BindViewById private RelativeLayout title_top_layout;
    @BindViewById private ViewPager mViewPager;
    @BindViewById private FixedIndicatorView mIndicatorView;

    /**
     * Horizontal strip of selected thumbnails inside llDisplay, fed by mDisplayRecyclerAdapter.
     */
    @BindViewById private RecyclerView uploadRecyclerView;
    /**
     * Panel holding the thumbnail strip; both it and tvUpload are wired to onClickEvent, so
     * tapping anywhere on it starts the upload.
     */
    @BindViewById private LinearLayout llDisplay;
    @BindViewById private TextView tvUpload;

    private boolean isOrigin = false;  //是否选中原图

    private DisplayThumRecyclerAdapter mDisplayRecyclerAdapter;

    private GradImagePickerIndicatorAdapter mViewPagerAdapter;
    private IndicatorViewPager mIndicatorViewPager;
    private ImagePicker imagePicker;

    private List<Fragment> mFragmentsList = new ArrayList<Fragment>();
    /**
     * Source tab of the last selected item: 0 local, 1 Instagram, 2 Facebook, as the switches in
     * onImageSelected and onClickEvent read it. It starts at 0, so a first local pick counts as
     * the same source and keeps the selection.
     */
    private int preSourceType = 0;
    /**
     * Index of the visible pager page, set by onPageSelected; it is still 0 when initUI highlights
     * the first tab, and afterwards it only drives analytics.
     */
    protected int currentPage;
    /**
     * Chooses how uploadInsPhotos stores the new picture: 2 puts it first and saves the album
     * order, 1 appends. Nothing in this class changes it from 2.
     */
    private int mType = 2;
    /**
     * True while the guide panel is the one showing; displaySelectPicture reads it to pick which
     * panel to slide back to 0 before applying the new state.
     */
    private boolean showDisplay = true;
    /**
     * 64dp in pixels, set in initUI. Panels slide down by this much to leave and back to 0 to
     * appear; at a density of 3.0 it is 192 pixels.
     */
    private float moveDistance;

    /**
     * Kept as fields so onDestroy can cancel an upload still in flight.
     */
    private Call<NewAllPhotosBean> uploadPhotoFromUrl;
    private Call<NewAllPhotosBean> uploadExtraPhotoFromUrl;
    /**
     * From the from_register_page extra. When true, a remote pick is posted as an ImageClipEvent
     * instead of uploaded here, and a local crop is tagged to upload without a session.
     */
    private boolean fromRegisterPage = false;

    /**
     * Length in milliseconds of every panel slide in this class.
     */
    public static final int ANIMATOR_DURATION = 300;

    /**
     * Fetched by page name from CorePageManager. onImageSelected and onActivityResult reach into
     * these to clear or update their grid adapters, including the two remote ones when they were
     * not added to the pager.
     */
    private LocalImagePickerFragment localImagePickerFragment;
    private InatagramImagePickerFragment instagramImagePickerFragment;
    private FaceBookImagePickerFragment faceBookImagePickerFragment;

    /**
     * Builds the screen in a set order: status bar, picker reset, thumbnail strip, fragments and
     * tabs, pager, then the starting panel state and the back button.
     */
    @Override
    protected void initUI() {
        // Lets content draw behind the status bar; on Lollipop and later the title bar below is
        // pushed down by the status bar height so it is not covered.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Transparent status bar on Marshmallow and later, black before it, with the light or dark
        // style taken from app_light_status_bar.
        StatusBarCompat.setStatusBarColor(ImageGridActivity.this, ViewUtils.getColor(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.black),
                ViewUtils.getBoolean(R.bool.app_light_status_bar));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title_top_layout.getLayoutParams();
            params.setMargins(0, ScreenUtils.getStatusBarHeight(mContext), 0, 0);
            title_top_layout.setLayoutParams(params);
        }

        AnalyticsHelper.logEvent("v_pic_choose_show");

        // Registers the EventBus subscribers at the end of the class; onDestroy unregisters them.
        EventUtils.registerEventBus(this);

        // ImagePicker is a shared singleton, so it is cleared before this activity starts
        // listening, which drops state left by an earlier picker screen.
        imagePicker = ImagePicker.getInstance();
        imagePicker.clear();
        imagePicker.addOnImageSelectedListener(this);

        // Must run after imagePicker is set, because the strip is filled from its selected images.
        initDisplayRecyclerView();

        // Computed before initDisplayAnimator below, which uses it to slide the empty strip out of
        // view at start.
        moveDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());

        localImagePickerFragment = (LocalImagePickerFragment) CorePageManager.getInstance().getPage("LocalImagePicker", null, false);
        // When the local page reports its permission result, the mask shows a loading state for
        // two seconds if permission was granted, or hides at once if it was refused.
        localImagePickerFragment.setPermissionOkListener(new LocalImagePickerFragment.PermissionResultListener() {
            @Override
            public void onPermission(boolean permission) {
                if (permission) {
                    image_grid_mask_root.showLoading();
                    image_grid_mask_root.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            image_grid_mask_root.setVisibility(View.GONE);
                        }
                    }, 2000);
                } else {
                    image_grid_mask_root.setVisibility(View.GONE);
                }
            }
        });

        instagramImagePickerFragment = (InatagramImagePickerFragment) CorePageManager.getInstance().getPage("InatagramImagePicker", null, false);
        faceBookImagePickerFragment = (FaceBookImagePickerFragment) CorePageManager.getInstance().getPage("FacebookImagePicker", null, false);
        // The local page is always added first, so page index 0 lines up with source type 0 and
        // with the analytics switch below.
        mFragmentsList.add(localImagePickerFragment);

        Intent intent = getIntent();
        if (intent != null) {
            fromRegisterPage = intent.getBooleanExtra("from_register_page", false);
        }

        // Resource flag: when true only the local page and its tab are built and the indicator bar
        // is hidden.
        boolean only_local_photo = ViewUtils.getBoolean(com.norrovel.dating.imagepicker.R.bool.upload_page_only_local_photo);
        if (!only_local_photo) {
            mFragmentsList.add(instagramImagePickerFragment);
            mFragmentsList.add(faceBookImagePickerFragment);
        }

        List<IndicatorTabBean> indicatorTabBeans = new ArrayList<IndicatorTabBean>();
        indicatorTabBeans.add(new IndicatorTabBean("Photo", ViewUtils.getDrawable(com.norrovel.dating.imagepicker.R.drawable.library_indicato), localImagePickerFragment));
        if (only_local_photo) {
            mIndicatorView.setVisibility(View.GONE);
        } else {
            indicatorTabBeans.add(new IndicatorTabBean("Instagram", ViewUtils.getDrawable(com.norrovel.dating.imagepicker.R.drawable.ins_indicato), instagramImagePickerFragment));
            indicatorTabBeans.add(new IndicatorTabBean("Facebook", ViewUtils.getDrawable(com.norrovel.dating.imagepicker.R.drawable.facebook_indicator), faceBookImagePickerFragment));
        }
        // Keeps every page's fragment view alive off screen, so switching tabs does not rebuild
        // the other grids.
        mViewPager.setOffscreenPageLimit(mFragmentsList.size());

        mViewPagerAdapter = new GradImagePickerIndicatorAdapter(mContext, getSupportFragmentManager(), indicatorTabBeans);
        mIndicatorViewPager = new IndicatorViewPager(mIndicatorView, mViewPager);
        mIndicatorViewPager.setPageOffscreenLimit(indicatorTabBeans.size());
        // On each page change this restyles the old and new tabs; it does not fire for the
        // starting tab.
        mIndicatorViewPager.setOnIndicatorPageChangeListener(getOnIndicatorPageChangeListener(mIndicatorViewPager));
        mIndicatorViewPager.setAdapter(mViewPagerAdapter);

        // Highlights the starting tab by hand, because the change listener only restyles tabs on a
        // change; currentPage is 0 at this point.
        setSelectTab(mIndicatorViewPager, currentPage);

        // Records the visible page and logs one analytics event per tab; indexes 0 to 2 follow the
        // order the fragments were added.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                switch (currentPage) {
                    case 0:
                        AnalyticsHelper.logEvent("v_pic_choose_click_photo");
                        break;
                    case 1:
                        AnalyticsHelper.logEvent("v_pic_choose_click_instagram");
                        break;
                    case 2:
                        AnalyticsHelper.logEvent("v_pic_choose_click_facebook");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Starts with the strip slid down by moveDistance and, just below, set to GONE while the
        // guide panel and loading mask show.
        initDisplayAnimator(moveDistance, ANIMATOR_DURATION);

        guid_layout.setVisibility(View.VISIBLE);
        llDisplay.setVisibility(View.GONE);
        image_grid_mask_root.setVisibility(View.VISIBLE);

        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * ObjectAnimator with one value animates translationY from its current value to moveDistance;
     * passing 0 returns llDisplay to its layout position.
     */
    private void initDisplayAnimator(float moveDistance, int animationDuration) {
        //开始动画
        ObjectAnimator anim = ObjectAnimator.ofFloat(llDisplay, "translationY", moveDistance);
        anim.setDuration(animationDuration);
        anim.start();
    }

    /**
     * Same slide as initDisplayAnimator, applied to the guide panel.
     */
    private void initGuidLayoutAnimator(float moveDistance, int animationDuration) {
        //开始动画
        ObjectAnimator anim = ObjectAnimator.ofFloat(guid_layout, "translationY", moveDistance);
        anim.setDuration(animationDuration);
        anim.start();
    }

    /**
     * Styles one tab as selected with the highlight title colour and a visible icon marker;
     * nothing happens when the indicator or the item view at selectIndex is missing.
     */
    private void setSelectTab(IndicatorViewPager mIndicatorViewPager, int selectIndex) {
        Indicator indicatorView = mIndicatorViewPager.getIndicatorView();
        if (indicatorView != null) {
            View itemView = indicatorView.getItemView(selectIndex);
            if (itemView != null) {
                if (null != ViewUtils.findViewById(itemView, com.norrovel.dating.imagepicker.R.id.tvTitleIndicator)) {
                    ((TextView) ViewUtils.findViewById(itemView, com.norrovel.dating.imagepicker.R.id.tvTitleIndicator)).setTextColor(ViewUtils.getColor(com.norrovel.dating.imagepicker.R.color.color_indicator));
                    itemView.findViewById(com.norrovel.dating.imagepicker.R.id.icon_indicator).setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Returns a listener that resets the previous tab to the normal colour with its marker
     * INVISIBLE, which keeps the marker's space in the layout, and highlights the new tab.
     */
    private IndicatorViewPager.OnIndicatorPageChangeListener getOnIndicatorPageChangeListener(
        final IndicatorViewPager mIndicatorViewPager) {
        return new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                Indicator indicatorView = mIndicatorViewPager.getIndicatorView();
                if (indicatorView != null) {
                    View preItemView = indicatorView.getItemView(preItem);
                    if (preItemView != null) {
                        ((TextView) preItemView.findViewById(com.norrovel.dating.imagepicker.R.id.tvTitleIndicator)).setTextColor(ViewUtils.getColor(com.norrovel.dating.imagepicker.R.color.color_indicator_normal));
                        preItemView.findViewById(com.norrovel.dating.imagepicker.R.id.icon_indicator).setVisibility(View.INVISIBLE);
                    }

                    View currentItemView = indicatorView.getItemView(currentItem);
                    if (currentItemView != null) {
                        ((TextView) currentItemView.findViewById(com.norrovel.dating.imagepicker.R.id.tvTitleIndicator)).setTextColor(ViewUtils.getColor(com.norrovel.dating.imagepicker.R.color.color_indicator));
                        currentItemView.findViewById(com.norrovel.dating.imagepicker.R.id.icon_indicator).setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * 初始化选择出来的图片的RecyclerView
     */
    private void initDisplayRecyclerView() {
        // Creates the strip adapter and fills it with whatever ImagePicker holds at this moment.
        mDisplayRecyclerAdapter = new DisplayThumRecyclerAdapter(this, null);
        mDisplayRecyclerAdapter.refreshData(imagePicker.getSelectedImages());

        RecyclerViewNoBugLinearLayoutManager mLayoutManager = new RecyclerViewNoBugLinearLayoutManager(mContext);
        //横向
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        uploadRecyclerView.setLayoutManager(mLayoutManager);
        uploadRecyclerView.setAdapter(mDisplayRecyclerAdapter);
        onImageSelected(0, null, false);
    }

    /**
     * ImagePicker calls this on every selection change; position and isAdd are not read, only the
     * item's sourceType matters.
     */
    @Override
    public void onImageSelected(int position, ImageItem item, boolean isAdd) {
        // A null item is ignored, so the call from initDisplayRecyclerView does not change the
        // selection or the panels.
        if (item == null) {
            return;
        }

        int sourceType = item.sourceType;
        // Same source as the last pick: ImagePicker already holds the change, so only the panels
        // and the strip are refreshed.
        if (preSourceType == sourceType) {
            displaySelectPicture();
        } else {
            // Different source: the whole selection is dropped, the old tab's adapter gets
            // clearNumber, and only the new item is added back. Example: two local photos selected
            // (preSourceType 0), then an Instagram photo (sourceType 1) leaves just that photo
            // selected.
            imagePicker.clearSelectedImages();
            switch (preSourceType) {
                case 0:
                    ImageRecyclerAdapter adapter0 = localImagePickerFragment.getmRecyclerAdapter();
                    if (adapter0 != null) {
                        adapter0.clearNumber();
                    }
                    break;
                case 1:
                    ImageRecyclerAdapter adapter1 = instagramImagePickerFragment.getmRecyclerAdapter();
                    if (adapter1 != null) {
                        adapter1.clearNumber();
                    }
                    break;
                case 2:
                    ImageRecyclerAdapter adapter2 = faceBookImagePickerFragment.getmRecyclerAdapter();
                    if (adapter2 != null) {
                        adapter2.clearNumber();
                    }
                    break;
                default:
                    break;
            }
            imagePicker.addImages(item);
            displaySelectPicture();
        }
        // Updated last so the switch above still sees the previous source.
        preSourceType = sourceType;
    }

    /**
     * Shows the strip when at least one image is selected and the guide panel otherwise. The first
     * slide returns to 0 the panel that showDisplay says was hidden: true means the guide was
     * showing, so the strip is brought back to 0.
     */
    private void displaySelectPicture() {
        ArrayList<ImageItem> selectImages = imagePicker.getSelectedImages();
        if (showDisplay) {
            initDisplayAnimator(0, ANIMATOR_DURATION);
        } else {
            initGuidLayoutAnimator(0, ANIMATOR_DURATION);
        }
        // With a selection the guide slides down and is hidden while the strip shows; with none
        // the strip slides down and is hidden, and the guide shows and refreshes through
        // updateShowGuidView.
        if (selectImages.size() > 0) {
            showDisplay = false;
            initGuidLayoutAnimator(moveDistance, ANIMATOR_DURATION);
            guid_layout.setVisibility(View.GONE);
            llDisplay.setVisibility(View.VISIBLE);
        } else {
            initDisplayAnimator(moveDistance, ANIMATOR_DURATION);
            showDisplay = true;
            llDisplay.setVisibility(View.GONE);
            guid_layout.setVisibility(View.VISIBLE);
            guid_layout.updateShowGuidView();
        }
        mDisplayRecyclerAdapter.refreshData(selectImages);
        // Scrolls to the newest thumbnail; Math.max keeps the target at 0 for an empty list, where
        // size - 1 would be -1.
        uploadRecyclerView.smoothScrollToPosition(Math.max(0, selectImages.size() - 1));
    }

    @OnClickEvent(ids = {"tvUpload", "llDisplay"})
    public void onClickEvent(View view) {
        // Drops rapid repeat taps so one pick is not cropped or uploaded twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        Map<String, String> map = new HashMap<>();

        Intent previousIntent = getIntent();
        // Which album the caller wants; 2 when the extra is missing. Values 1 and 2 upload into
        // the profile's pictures, any other value is passed on as the album type for
        // uploadExtraPhotos.
        int imageSelectorCallFrom = previousIntent.getIntExtra("ImageSelectorCallFrom", 2);
        // Only the first selected image is used. Local picks go to cropping; remote picks are
        // uploaded by URL.
        switch (preSourceType) {
            case 0:
                ArrayList<ImageItem> selectedImages0 = imagePicker.getSelectedImages();
                if (selectedImages0 != null && selectedImages0.size() > 0) {
                    ImageItem imageItem = selectedImages0.get(0);
                    if (imageItem != null) {
                        final String filePath = imageItem.path;
                        cropLocalPicture(filePath);
                    }
                }
                // The analytics tag is set even when nothing was selected, since it sits outside
                // the size check.
                map.put("key_pic_choose_click_upload", "photo");
                break;
            case 1:
                ArrayList<ImageItem> selectedImages1 = imagePicker.getSelectedImages();
                if (selectedImages1 != null && selectedImages1.size() > 0) {
                    final ImageItem imageItem = selectedImages1.get(0);
                    if (imageItem != null) {
                        final String filePath = imageItem.path;
                        if (imageSelectorCallFrom == 1 || imageSelectorCallFrom == 2) {
                            uploadInsPhotos(filePath);
                        } else {
                            uploadExtraPhotos(imageSelectorCallFrom, filePath);
                        }
                    }
                }
                map.put("key_pic_choose_click_upload", "instagram");
                break;
            case 2:
                ArrayList<ImageItem> selectedImages2 = imagePicker.getSelectedImages();
                if (selectedImages2 != null && selectedImages2.size() > 0) {
                    final ImageItem imageItem = selectedImages2.get(0);
                    if (imageItem != null) {
                        final String filePath = imageItem.path;
                        if (imageSelectorCallFrom == 1 || imageSelectorCallFrom == 2) {
                            uploadInsPhotos(filePath);
                        } else {
                            uploadExtraPhotos(imageSelectorCallFrom, filePath);
                        }
                    }
                }
                map.put("key_pic_choose_click_upload", "facebook");
                break;
            default:
                break;
        }

        // Logged once per accepted tap; for an unknown source type the map is empty.
        AnalyticsHelper.logEvent("v_pic_choose_click_upload", map);
    }

    /**
     * Sends the server the current order of the profile pictures as their item ids, skipping
     * placeholder and deleted entries. Example: [new, placeholder, A] sends [new id, A id]. Both
     * outcomes are ignored.
     */
    private void saveAlbumOrder(LinkedList<PictureBean> pictures) {
        LinkedList<PictureBean> olddata = new LinkedList<>();
        for (PictureBean bean : pictures) {
            if (!bean.isPlaceHolder() && !bean.isDeleted()) {
                olddata.add(bean);
            }
        }
        String[] itemIds = new String[olddata.size()];
        for (int i = 0; i < olddata.size(); i++) {
            itemIds[i] = olddata.get(i).getItem_id();
        }
        RestClient.setAlbumOrder("", itemIds).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {

            }

            @Override
            public void onError(BaseBean response) {

            }
        });
    }


    /**
     * Uploads a remote image by URL into the album given by album_type behind a progress dialog.
     * On success type 9 is merged into the extra_pictures entry keyed "9" and type 11 into the
     * private pictures; other types are not merged into the cached user.
     */
    private void uploadExtraPhotos(final int album_type, String imageUrl) {
        final CustomProgressDialog dialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        dialog.show();
        uploadExtraPhotoFromUrl = RestClient.uploadExtraPhotoFromUrl(album_type, imageUrl);
        uploadExtraPhotoFromUrl.enqueue(new CustomCallBack<NewAllPhotosBean>() {
            @Override
            public void onSuccess(Call<NewAllPhotosBean> call, NewAllPhotosBean response) {
                if (album_type == 9) {
                    App.getCurrentUser().getComplete_profile_info().getExtra_pictures().get("9").addAll(response.getPicture());
                } else if (album_type == 11) {
                    App.getCurrentUser().getComplete_profile_info().getPrivate_pictures().addAll(response.getPicture());
                }
                // The cached user is saved before any event below is posted.
                App.saveUser();
                dialog.dismiss();
                // RESULT_OK is set before the events below, whose handlers here finish this
                // screen, so the caller gets it.
                setResult(RESULT_OK, new Intent());
                LinkedList<PictureBean> pictures = App.getCurrentUser().getComplete_profile_info().getPictures();
                // Posted when the profile has at least one picture; this class's own
                // onUpdateAvatarEvent finishes the screen when it receives it.
                if (pictures != null&&App.getCurrentUser().getComplete_profile_info().getPictures().size() >= 1) {
                    EventUtils.post(new AvatarUpdatedEvent(true));
                }

                // approval stays true unless the first returned picture has a nonzero active
                // value.
                boolean approval = true;
                if (response != null && response.getPicture().size() > 0 && response.getPicture().get(0).getActive() != 0) {
                    approval = false;
                }
                EventBus.getDefault().post(new PhotoUploadSuccessEvent(approval));
                // The event's code carries album_type.
                PhotoUploadSuccessWithInsAndFbEvent event = new PhotoUploadSuccessWithInsAndFbEvent();
                event.code = album_type;
                EventBus.getDefault().post(event);

                // Two ApprovalEvents with the same flag, tagged for different receivers.
                ApprovalEvent addApprovalEvent = new ApprovalEvent(approval);
                addApprovalEvent.setApprovalTag(ApprovalEvent.AddPotoActivityApproval);
                EventUtils.post(addApprovalEvent);

                ApprovalEvent mainApprovalEvent = new ApprovalEvent(approval);
                mainApprovalEvent.setApprovalTag(ApprovalEvent.MainActivityApproval);
                EventUtils.post(mainApprovalEvent);

                // Also finishes directly; the handlers in this class that finish check isFinished
                // first.
                finish();
            }

            @Override
            public void onError(BaseBean response) {
                // Error code "122" shows a dialog with the image_selector_small message and an OK
                // button that only closes it; any other error shows a toast. Both log
                // Register_Failure_Error with the cause.
                dialog.dismiss();
                Map<String, String> map = new HashMap<>();
                String cause;
                if (response != null && "122".equals(response.getErrcode())) {
                    cause = ViewUtils.getString(com.norrovel.dating.imagepicker.R.string.image_selector_small);
                    CustomAlertDialog customAlertDialog = new CustomAlertDialog(mContext).builder().setMsg(com.norrovel.dating.imagepicker.R.string.image_selector_small)
                            .setPositiveButton(com.norrovel.dating.imagepicker.R.string.label_ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                    customAlertDialog.show();
                    map.put("Register_Seventh_Upload_photo_Error", ViewUtils.getString(com.norrovel.dating.imagepicker.R.string.image_selector_small));
                } else {
                    cause = ViewUtils.getString(com.norrovel.dating.imagepicker.R.string.upload_failed);
                    ToastUtils.textToast(com.norrovel.dating.imagepicker.R.string.upload_failed);
                }
                map.put("Register_Seventh_Upload_photo_Error", cause);

                AnalyticsHelper.logEvent("Register_Failure_Error", map);
            }

            @Override
            public void onFailure(Call<NewAllPhotosBean> call, Throwable t) {
                // Transport failure: the dialog closes, a toast shows and the analytics event is
                // logged without a cause map.
                dialog.dismiss();
                ToastUtils.textToast(com.norrovel.dating.imagepicker.R.string.upload_failed);
                AnalyticsHelper.logEvent("Register_Failure_Error");
            }
        });
    }

    /**
     * From the registration flow the URL is not uploaded here but posted as an ImageClipEvent,
     * which onPhotoSelectEvent in this class also receives and uses to finish. Otherwise it is
     * uploaded into the profile's pictures behind a progress dialog closed in onFinish.
     */
    private void uploadInsPhotos(String imageUrl) {
        if (fromRegisterPage) {
            EventBus.getDefault().post(new ImageClipEvent(imageUrl, null));
        } else {
            final CustomProgressDialog dialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
            dialog.show();
            uploadPhotoFromUrl = RestClient.uploadPhotoFromUrl(imageUrl);
            uploadPhotoFromUrl.enqueue(new CustomCallBack<NewAllPhotosBean>() {
                @Override
                public void onSuccess(Call<NewAllPhotosBean> call, NewAllPhotosBean bean) {
                    // An empty picture list in the response changes nothing and posts no events.
                    if (bean.getPicture().size() > 0) {
                        // mType 2 puts the new picture at the head of the list and then sends the
                        // new order to the server; mType 1 appends all returned pictures.
                        if (mType == 2) {
                            App.getCurrentUser().getComplete_profile_info().getPictures()
                                    .addFirst(bean.getPicture().get(0));
                            saveAlbumOrder(App.getCurrentUser().getComplete_profile_info().getPictures());
                        } else if (mType == 1) {
                            App.getCurrentUser().getComplete_profile_info().getPictures().addAll(bean.getPicture());
                        }
                        App.saveUser();
                        // approval is true only when the first returned picture has active 0, the
                        // same rule as in uploadExtraPhotos.
                        boolean approval = false;
                        if (bean.getPicture().size() > 0 && bean.getPicture().get(0).getActive() == 0) {
                            approval = true;
                        }
                        if(App.getCurrentUser().getComplete_profile_info().getPictures() != null && App.getCurrentUser().getComplete_profile_info().getPictures().size()>=1){
                            EventUtils.post(new AvatarUpdatedEvent(approval));
                        }
                        //发送图片上传成功的消息
                        EventBus.getDefault().post(new PhotoUploadSuccessEvent(approval));

                        ApprovalEvent event = new ApprovalEvent(approval);
                        event.setApprovalTag(ApprovalEvent.AddPotoActivityApproval);
                        EventUtils.post(event);

                        ApprovalEvent mainApprovalEvent = new ApprovalEvent(approval);
                        mainApprovalEvent.setApprovalTag(ApprovalEvent.MainActivityApproval);
                        EventUtils.post(mainApprovalEvent);
                    }
                }

                @Override
                public void onFailure(Call<NewAllPhotosBean> call, Throwable t) {
                    super.onFailure(call, t);
                    ToastUtils.textToast(com.norrovel.dating.imagepicker.R.string.upload_failed);
                    AnalyticsHelper.logEvent("Register_Failure_Error");
                }

                @Override
                public void onError(BaseBean response) {
                    Map<String, String> map = new HashMap<>();
                    String cause;
                    // Same handling as in uploadExtraPhotos: code "122" gets an alert with an OK
                    // button that only closes it, anything else a toast, and the cause is logged.
                    if (response != null && "122".equals(response.getErrcode())) {
                        cause = ViewUtils.getString(com.norrovel.dating.imagepicker.R.string.image_selector_small);
                        CustomAlertDialog customAlertDialog = new CustomAlertDialog(mContext)
                                .builder()
                                .setMsg(com.norrovel.dating.imagepicker.R.string.image_selector_small)
                                .setPositiveButton(com.norrovel.dating.imagepicker.R.string.label_ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                        customAlertDialog.show();
                    } else {
                        cause = ViewUtils.getString(com.norrovel.dating.imagepicker.R.string.upload_failed);
                        ToastUtils.textToast(R.string.upload_failed);
                    }
                    map.put("Register_Seventh_Upload_photo_Error", cause);
                    AnalyticsHelper.logEvent("Register_Failure_Error", map);
                }

                @Override
                public void onFinish(Call<NewAllPhotosBean> call) {
                    super.onFinish(call);
                    // The dialog is closed here rather than in each outcome callback.
                    dialog.dismiss();
                }

            });
        }
    }

    /**
     * Opens ImageSelectorActivity with the local file to crop and upload it. The already-count is
     * the cached user's picture count, or 0 with no user, and the maximum is 26.
     */
    private void cropLocalPicture(String path) {
        // Current time in milliseconds, passed only as an extra, not as an activity request code.
        long requestCode = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        // Forwards the caller's ImageSelectorCallFrom with the same default of 2 as onClickEvent.
        bundle.putInt("ImageSelectorCallFrom", getIntent().getIntExtra("ImageSelectorCallFrom", 2));
        bundle.putString("extra_image_file_uri", path);
        bundle.putBoolean("UploadPhotoWithoutDesc", true);
        bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_ALREADYNUMBER", App.getCurrentUser() == null ? 0 : App.getCurrentUser().getComplete_profile_info().getPictures().size());
        bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_MAXNUMBER", 26);
        bundle.putBoolean("phtot_upload_from_addphotoactivity", true);
        bundle.putLong("ImageSelectorRequestCode", requestCode);
        bundle.putInt("show_camera_intent", 4);

        // From the registration flow the crop screen is told to upload without a session.
        if (fromRegisterPage) {
            bundle.putString("UploadPhotoFrom", "upload_photo_from_without_session");
        }

        // REORDER_TO_FRONT brings an existing ImageSelectorActivity forward instead of stacking a
        // new one.
        ActivityUtils.getInstance().switchActivity(this, ImageSelectorActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUploadSuccessEvent(PhotoUploadSuccessEvent event) {
        //上传成功，退出
        if (!isFinished()) {
            finish();
        }
    }
    //只要收到了头像改变了通知我们就退出
    @Subscribe
    public void onUpdateAvatarEvent(AvatarUpdatedEvent event) {
        // No threadMode is given, so EventBus's default runs this on the posting thread.
        if (!isFinished()) {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 with RESULT_OK and no data: the file from getTakeImageFile becomes the only
        // selection; with data present nothing happens here.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data == null) {
                File takeImageFile = imagePicker.getTakeImageFile();
                String path = "";
                if (takeImageFile == null) {
                    path = "";
                } else {
                    path = takeImageFile.getAbsolutePath();
                }

                ImageItem imageItem = new ImageItem();
                imageItem.path = path;
                // Replaces the selection with just this item and inserts it into the local grid
                // through setNotifyItemInserted.
                imagePicker.clearSelectedImages();
                imagePicker.addSelectedImageItem(0, imageItem, true);

                if (localImagePickerFragment != null) {
                    ImageRecyclerAdapter adapter = localImagePickerFragment.getmRecyclerAdapter();
                    LinearLayoutManager linearLayoutManager = localImagePickerFragment.getLinearLayoutManager();
                    if (adapter != null) {
                        adapter.setNotifyItemInserted(imageItem, linearLayoutManager);
                    }
                }
                //如果不裁剪，则直接回调
                if (!imagePicker.isCrop()) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
                    // Result code 1004 returns the selected items under extra_result_items to the
                    // caller.
                    setResult(1004, intent);
                    finish();
                }
            }
        } else if (requestCode == 1006) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Gson gson = new Gson();
                    String json = data.getStringExtra("EXTRA_IMPORT_PHOTO_ALBUMS");
                    Logger.json(json);
                    FbAlbumsBean bean = gson.fromJson(json, FbAlbumsBean.class);
                } else {
                    ToastUtils.textToast("connect facebook failed");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus and removes this listener from the shared ImagePicker, then
        // cancels any upload call that was started.
        EventUtils.unregisterEventBus(this);
        if (imagePicker != null) {
            imagePicker.removeOnImageSelectedListener(this);
        }

        if (uploadPhotoFromUrl != null) {
            uploadPhotoFromUrl.cancel();
        }

        if (uploadExtraPhotoFromUrl != null) {
            uploadExtraPhotoFromUrl.cancel();
        }
    }

    @Subscribe
    public void imageUploadFailedEvent(ImageUploadFailedEvent event) {
        showUploadFailed();
    }

    public void showUploadFailed() {
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(mContext).builder()
                .setMsg(com.norrovel.dating.imagepicker.R.string.upload_photo_failed_tip)
                .setNegativeButton(com.norrovel.dating.imagepicker.R.string.label_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        customAlertDialog.show();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoSelectEvent(ImageClipEvent event) {
        // Any ImageClipEvent, including the one uploadInsPhotos posts from the registration flow,
        // closes this screen.
        if (!isFinished()) {
            finish();
        }
    }
}
