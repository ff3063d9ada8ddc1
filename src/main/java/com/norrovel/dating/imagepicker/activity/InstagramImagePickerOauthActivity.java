/*
 * Runs an Instagram sign-in inside a WebView, then fetches the user's media and returns its image
 * URLs to the calling screen. initUI builds the authorization URL from string resources and loads
 * it. The WebViewClient checks each navigation for "#access_token", caches the token and passes it
 * to requestImage. requestImage enqueues an OkHttp call whose callback turns single images and
 * image children of carousels into ImportPhotoBean objects, stores them as JSON in the bundle
 * taken from the launching Intent by getExtraData, and sets the result. The back button, the back
 * key and an empty photo list all post a FbAndInsCloseActivityEvent.
 */
package com.norrovel.dating.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.ImportPhotoBean;
import com.norrovel.dating.lib.bean.intstagram.InsDataBean;
import com.norrovel.dating.lib.bean.intstagram.InsMediaBean;
import com.norrovel.dating.lib.bean.intstagram.InsPhotoBean;
import com.norrovel.dating.lib.event.FbAndInsCloseActivityEvent;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

@BindLayoutById(layoutId = "activity_instagram_image_oauth")
public class InstagramImagePickerOauthActivity extends ToolbarActivity {

    @BindViewById(id = "instag_web_oauth")
    protected WebView instag_web_oauth;
    @BindViewById(id = "mProgressCombineView")
    protected ProgressCombineView mProgressCombineView;
    @BindViewById
    private LinearLayout llProgress;
    @BindViewById
    private ThemeImageView iv_loading;

    /**
     * Stays empty until a redirect URL carrying the token has been parsed.
     */
    protected String accessToken = "";
    /**
     * Extras of the launching Intent, reused as the result extras, so the result carries the
     * incoming extras plus the two import keys; it must be set before a successful response
     * arrives.
     */
    protected Bundle bundle = null;

    @Override
    protected void initUI() {

        // The loading state lasts until a page finishes or the token redirect is intercepted.
        mProgressCombineView.showLoading();

        WebSettings mWebSettings = instag_web_oauth.getSettings();
        //如果访问的页面中有Javascript，则WebView必须设置支持Javascript
        mWebSettings.setJavaScriptEnabled(true);

        // A wide viewport together with overview mode makes the sign-in page fit the screen width.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        //设置是否支持缩放
        mWebSettings.setSupportZoom(true);
        //设置是否支持缩放，如果支持，则显示缩放工具栏（两个放大缩小的按钮）
        mWebSettings.setBuiltInZoomControls(true);
        //设置缩放控制组件是否隐藏
        mWebSettings.setDisplayZoomControls(false);
        //设置网页是否加载图片(默认为true即加载)
        mWebSettings.setLoadsImagesAutomatically(true);
        // 优先从缓存加载，缓存不可用时从网络加载
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        //设置网页编码格式为UTF-8
        mWebSettings.setDefaultTextEncodingName("utf-8");

        //设置可以访问文件
        mWebSettings.setAllowFileAccess(true);

        //允许JS自动打开窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The URL takes the form base URL + oauth path +
        // "?client_id=…&redirect_uri=…&response_type=token". With response_type=token the provider
        // returns the token in the fragment of the redirect URL, which shouldOverrideUrlLoading
        // looks for.
        StringBuilder buffer = new StringBuilder();

        buffer.append(RestClient.getBaseUrl()); // instagram_oauth is a path under the chosen environment
        buffer.append(mContext.getString(R.string.instagram_oauth));
        buffer.append("?client_id=").append(mContext.getString(R.string.instagram_client_id));
        buffer.append("&redirect_uri=").append(mContext.getString(R.string.website_home));
        buffer.append("&response_type=token");
        String url = buffer.toString();
        instag_web_oauth.loadUrl(url);

        instag_web_oauth.setWebViewClient(new WebViewClient() {

            // Returning true stops the WebView from loading the token redirect; every other URL
            // returns false and loads normally.
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {

                boolean result = false;
                if (url.contains("#access_token")) {
                    accessToken = url.split("=")[1];
                    CacheUtils.getInstance().putInstagramAccessToken(accessToken);
                    mProgressCombineView.showContent();
                    llProgress.setVisibility(View.GONE);
                    iv_loading.clearAnimation();
                    // The token is passed straight on; the cached copy is kept for use elsewhere.
                    requestImage(accessToken);
                    result = true;
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                llProgress.setVisibility(View.GONE);
                iv_loading.clearAnimation();
                mProgressCombineView.showContent();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Every reported load error shows the offline popup just below the toolbar.
                new SnackTopPopup(InstagramImagePickerOauthActivity.this, getString(R.string.network_offline)).showAsDropDown(mToolbar);
            }
        });
    }

    /**
     * Paints the WebView with the activity background, starts the rotating loader and enqueues the
     * photo request; the loader is hidden again by the callback.
     */
    protected void requestImage(final String token) {
        if (instag_web_oauth != null){
            instag_web_oauth.setBackgroundColor(ViewUtils.getColor(com.norrovel.dating.imagepicker.R.color.activity_bg));
        }
        Animation animation = AnimationUtils.loadAnimation(InstagramImagePickerOauthActivity.this, com.norrovel.dating.imagepicker.R.anim.loading_rotation);
        llProgress.setVisibility(View.VISIBLE);
        iv_loading.startAnimation(animation);

        Call call = RestClient.getInsPhotos(token);
        // OkHttp runs these callbacks off the main thread, so view changes are passed to
        // runOnUiThread or posted through App.getHandler().
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mProgressCombineView.showContent();
                        llProgress.setVisibility(View.GONE);
                        iv_loading.clearAnimation();
                        ToastUtils.textToast(mContext, com.norrovel.dating.imagepicker.R.string.user_center_tips_instagream_login_failed);
                        finish();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Hiding the spinner is posted, so it may run after the parsing below has started.
                App.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        llProgress.setVisibility(View.GONE);
                        iv_loading.clearAnimation();
                    }
                });
                // If the user already left, the body is closed unread and no result is set.
                if (isFinishing()) {
                    response.close();
                    return;
                }
                // Reading the body sits outside the try, so an IOException here leaves the
                // callback instead of reaching the catch block.
                String responseBody = response.body()
                        .string();
                try {
                    InsPhotoBean insPhotoBean = JSON.parseObject(responseBody, InsPhotoBean.class);
                    // Only a meta code equal to the string "200" counts as success.
                    if ("200".equals(insPhotoBean.getMeta()
                            .getCode())) {// 成功
                        List<InsDataBean> insDataBeanList = insPhotoBean.getData();
                        List<ImportPhotoBean> importPhotoBeen = new ArrayList<>();

                        // Each "image" item adds its standard-resolution URL, and each "carousel"
                        // item adds its children of type "image"; other types are skipped. For
                        // example, [image, carousel(image, video, image), video] yields three
                        // URLs.
                        for (int i = 0; i < insDataBeanList.size(); i++) {
                            if ("image".equals(insDataBeanList.get(i)
                                    .getType())) {
                                ImportPhotoBean importPhotoBean = new ImportPhotoBean();
                                importPhotoBean.setUrl(insDataBeanList.get(i)
                                        .getImages()
                                        .getStandard_resolution()
                                        .getUrl());
                                importPhotoBeen.add(importPhotoBean);
                            } else if ("carousel".equals(insDataBeanList.get(i)
                                    .getType())) {
                                List<InsMediaBean> insMediaBeen = insDataBeanList.get(i)
                                        .getCarousel_media();
                                for (int j = 0; j < insMediaBeen.size(); j++) {
                                    InsMediaBean insMediaBean = insMediaBeen.get(j);
                                    if ("image".equals(insMediaBean.getType())) {
                                        ImportPhotoBean importPhotoBean = new ImportPhotoBean();
                                        importPhotoBean.setUrl(insMediaBean.getImages()
                                                .getStandard_resolution()
                                                .getUrl());
                                        importPhotoBeen.add(importPhotoBean);
                                    }
                                }
                            }
                        }
                        // The URL list is stored as JSON under EXTRA_IMPORT_PHOTO_ALBUMS, and
                        // EXTRA_IMPORT_PHOTO_INSTAGRAM is set to true.
                        bundle.putString("EXTRA_IMPORT_PHOTO_ALBUMS", JSON.toJSONString(importPhotoBeen));
                        bundle.putBoolean("EXTRA_IMPORT_PHOTO_INSTAGRAM", true);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        // RESULT_OK is set only when at least one image was found; otherwise close
                        // event code 4040 is posted and RESULT_CANCELED is set.
                        if (mActivity != null && importPhotoBeen.size() > 0) {
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            EventBus.getDefault()
                                    .post(new FbAndInsCloseActivityEvent(4040));
                            setResult(Activity.RESULT_CANCELED, new Intent());
                            finish();
                        }
                    }
                    else {
                        ToastUtils.textToast(mContext, R.string.user_center_tips_instagream_login_failed);
                        if (mProgressCombineView != null) {
                            mProgressCombineView.isLoading();
                        }
                    }
                    // Reached after both the success branch and the non-200 branch.
                    finish();
                } catch (Exception e) {
                    App.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.textToast(mContext, com.norrovel.dating.imagepicker.R.string.user_center_tips_instagream_login_failed);
                            if (mProgressCombineView != null && mProgressCombineView.isLoading()) {
                                mProgressCombineView.showContent();
                            }
                            llProgress.setVisibility(View.GONE);
                            iv_loading.clearAnimation();
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initTopBar() {
        // SRC_IN tints the back icon fully with the navigation color; a click goes through
        // onBackPressed, so the close event is posted.
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.getNavigationIcon()
                .setColorFilter(ContextCompat.getColor(mContext, R.color.color_nav_activity),
                        PorterDuff.Mode.SRC_IN);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The toolbar's own title is cleared so that only the centered title shows.
        mToolbar.setTitle("");
        setCenterTitle(R.string.import_photo_instagram);
    }

    @Override
    protected void getExtraData() {
        bundle = getIntent().getExtras();
    }

    @Override
    public void onBackPressed() {
        // Back navigation posts close event code 0 after finishing.
        finish();
        EventBus.getDefault()
                .post(new FbAndInsCloseActivityEvent(0));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes here and posts code 0; false is returned for every key and the
        // superclass handler is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault()
                    .post(new FbAndInsCloseActivityEvent(0));
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the rotation if the loading view was bound.
        if (iv_loading != null) {
            iv_loading.clearAnimation();
        }
    }
}
