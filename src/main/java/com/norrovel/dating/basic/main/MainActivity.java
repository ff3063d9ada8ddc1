/*
 * The main page. initUI wires the path menu and the comment list, then loads the user's own
 * profile comments at once. Before checking the profile, it waits until service and privacy
 * consent is known: directly if already given, otherwise when the consent dialog is dismissed.
 * loadComments replaces mComments and hands the new list to the adapter, so the click callbacks
 * and the adapter index the same list. The hide, reply and name callbacks all post through
 * HttpApiClient. The camera choice asks for permission, takes a photo, and passes its file path on
 * when the result comes back with REQUEST_CAMERA.
 */
package com.norrovel.dating.basic.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.main.dialog.ProfileCompletionDialog;
import com.norrovel.dating.basic.main.dialog.ServicePrivacyDialog;
import com.norrovel.dating.basic.main.listener.OnMenuClickListener;
import com.norrovel.dating.basic.main.widget.PathMenu;
import com.norrovel.dating.basic.model.ProfileCommentListBean;
import com.norrovel.dating.basic.profile.adapter.ProfileCommentsAdapter;
import com.norrovel.dating.imagepicker.ImagePicker;
import com.norrovel.dating.lib.activity.ImageSelectorActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.BasePermissionListener;
import com.norrovel.dating.lib.baseenum.PermissionEnum;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.ProfileCommentBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The landing page after login: asks for the service and privacy consent the user has not given,
 * then shows how complete the user's profile is while its about texts are not all written. Below
 * them, the comments on the user's own profile, which the user may hide, restore and answer.
 */
@BindLayoutById(layoutId = "activity_main")
public class MainActivity extends BaseActivity implements OnMenuClickListener,
        ProfileCommentsAdapter.CommentItemListener {
    /**
     * Matched in onActivityResult to recognise the photo taken in onCameraClick.
     */
    private static final int REQUEST_CAMERA = 1001;
    @BindViewById
    private PathMenu pathMenu;
    @BindViewById
    private RecyclerView rvComments;
    private List<ProfileCommentBean> mComments = new ArrayList<>();
    private ProfileCommentsAdapter mCommentsAdapter;

    @Override
    protected void initUI() {
        pathMenu.setOnMenuClickListener(this);
        // The adapter is attached before loadComments runs, so the response always has an adapter
        // to update.
        mCommentsAdapter = new ProfileCommentsAdapter(this, mComments, true);
        mCommentsAdapter.setCommentListener(this);
        rvComments.setLayoutManager(new LinearLayoutManager(this));
        rvComments.setAdapter(mCommentsAdapter);
        // Comments load whether or not consent has been given yet.
        loadComments();
        if (App.getCurrentUser().isAgreeServiceAndPrivacy()) {
            loadProfile();
        } else {
            ServicePrivacyDialog dialog = new ServicePrivacyDialog(this);
            // Agreeing closes the dialog; the profile check follows.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    loadProfile();
                }
            });
            dialog.show();
        }
    }

    private void loadProfile() {
        RestClient.getUserProfile().enqueue(new CustomCallBack<UserProfileBean>() {
            @Override
            public void onSuccess(Call<UserProfileBean> call, UserProfileBean result) {
                // The response can arrive after the page has closed; the isFinished() check keeps
                // the dialog from opening then. The dialog opens only when at least one of the
                // five about texts is empty.
                if (!isFinished() && !isAboutComplete(result.getAbout())) {
                    new ProfileCompletionDialog(mContext, result).show();
                }
            }

            // Failures here are silent: no completion dialog and no message.
            @Override
            public void onError(BaseBean error) {
            }
        });
    }

    private void loadComments() {
        HttpApiClient.getProfileComments(App.getCurrentUser().getUsr_id()).enqueue(new CustomCallBack<ProfileCommentListBean>() {
            @Override
            public void onSuccess(Call<ProfileCommentListBean> call, ProfileCommentListBean result) {
                // The field is reassigned, not filled in place, so it is handed to the adapter
                // again before the refresh.
                mComments = result.getComments();
                mCommentsAdapter.setCommentList(mComments);
                mCommentsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(BaseBean error) {
                showError(error);
            }
        });
    }

    private static void showError(BaseBean error) {
        // Shows a toast only when the server gave a message; an empty errmsg shows nothing.
        if (!TextUtils.isEmpty(error.errmsg)) {
            ToastUtils.textToast(error.errmsg);
        }
    }

    /**
     * Hides the comment, or restores a hidden one ("2"), on the server, then shows it so.
     */
    @Override
    public void onClickHide(final int position) {
        final ProfileCommentBean comment = mComments.get(position);
        // "2" marks a hidden comment, and any other value sends hide=true. For example, active "1"
        // sends hide=true and becomes "2" on success; active "2" sends hide=false and becomes "1".
        final boolean hide = !"2".equals(comment.getActive());
        HttpApiClient.hideProfileComment(comment.getComment_id(), hide).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean result) {
                // The local state changes only after the server accepts, so a failed call leaves
                // the row as it was.
                comment.setActive(hide ? "2" : "1");
                mCommentsAdapter.notifyItemChanged(position);
            }

            @Override
            public void onError(BaseBean error) {
                showError(error);
            }
        });
    }

    @Override
    public void onReply(int position) {
        // Replies to the comment's author and answers that comment, the same as tapping the
        // avatar.
        replyTo(mComments.get(position));
    }

    @Override
    public void onClickAvator(int position, View view) {
        replyTo(mComments.get(position));
    }

    /**
     * The name comes as shown, "@name " in a reply's prefix.
     */
    @Override
    public void onClickName(String str) {
        // For example, "@anna " becomes "anna". The empty replyToId makes this a new comment
        // addressed to that user, not an answer to a comment.
        showReplyDialog(str.replace("@", "").trim(), "");
    }

    private void replyTo(ProfileCommentBean comment) {
        showReplyDialog(comment.getUser_item().getUsername(), comment.getComment_id());
    }

    /**
     * Asks for the text of a comment to this user (answering the comment replyToId, if any) and
     * posts it on the user's profile; the list then reloads to show it.
     */
    private void showReplyDialog(final String replyTo, final String replyToId) {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.reply_to_title, "@" + replyTo))
                .setView(input)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The comment goes on the current user's own profile. The text is sent as
                        // typed: untrimmed, and possibly empty.
                        HttpApiClient.replyProfileComment(App.getCurrentUser().getUsr_id(), input.getText().toString(),
                                replyTo, replyToId).enqueue(new CustomCallBack<BaseBean>() {
                            @Override
                            public void onSuccess(Call<BaseBean> call, BaseBean result) {
                                // Reloads the whole list rather than inserting the new comment
                                // locally.
                                loadComments();
                            }

                            @Override
                            public void onError(BaseBean error) {
                                showError(error);
                            }
                        });
                    }
                })
                .show();
    }

    private static boolean isAboutComplete(UserProfileBean.AboutBean about) {
        // True only when all five texts are non-empty.
        return !TextUtils.isEmpty(about.getHeadline()) && !TextUtils.isEmpty(about.getAbout_me())
                && !TextUtils.isEmpty(about.getAbout_my_match()) && !TextUtils.isEmpty(about.getFirstidea())
                && !TextUtils.isEmpty(about.getMy_hobby());
    }

    @Override
    public void onGalleryClick() {
        openPage("ImageGridActivity");
    }

    /**
     * Takes a photo (after the camera permission) and hands it to the crop screen, which uploads it.
     */
    @Override
    public void onCameraClick() {
        requestRunTimePermission(new String[]{Manifest.permission.CAMERA}, new BasePermissionListener(mContext) {
            @Override
            public void onGranted() {
                ImagePicker.getInstance().takePicture(mActivity, REQUEST_CAMERA);
            }
        }, PermissionEnum.CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture is ignored. The path is the file that takePicture set for this shot.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            startActivity(new Intent(this, ImageSelectorActivity.class)
                    .putExtra("extra_image_file_uri", ImagePicker.getInstance().getTakeImageFile().getAbsolutePath()));
        }
    }
}
