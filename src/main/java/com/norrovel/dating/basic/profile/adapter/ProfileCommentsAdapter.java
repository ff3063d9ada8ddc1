/*
 * Binds a list of profile comments into RecyclerView rows, each showing the commenter's avatar,
 * name, an age/gender/location line, the comment text (prefixed with a clickable "@name" for
 * replies), a like count, and hide, reply and delete controls. What a row shows depends on whether
 * the adapter is on the viewer's own profile (isMyProfile) and on the comment's active status: "2"
 * marks a hidden comment, and "0" removes the hide button on the owner's view. Taps on the avatar,
 * name, hide and reply are forwarded to a CommentItemListener the caller sets. Liking and deleting
 * call HttpApiClient directly and then update the bound ProfileCommentBean or the list. A
 * successful delete also posts a DeleteCommentEvent on EventBus.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.DeleteCommentEvent;
import com.norrovel.dating.basic.model.ProfileCommentsCountBean;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.ProfileCommentBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.dialog.ActionSheetDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewholder.RecycleBaseViewHolder;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.LikeView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class ProfileCommentsAdapter extends RecyclerView.Adapter<ProfileCommentsAdapter.PreviewCommentsViewHolder> {

    /**
     * Held by reference, not copied: a delete removes the item from this same object, so the
     * caller's list shrinks too. setCommentList swaps it for another list.
     */
    private List<ProfileCommentBean> mCommentBeanList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * May be null; every forwarding call checks it first, so taps do nothing until
     * setCommentListener is called.
     */
    private CommentItemListener commentItemListener;
    /**
     * When true, rows are drawn for the profile's owner: hidden comments get a restore label, and
     * the hide button can appear.
     */
    private boolean isMyProfile;

    public ProfileCommentsAdapter(Context context, List<ProfileCommentBean> items, boolean isMyProfile) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mCommentBeanList = items;
        this.isMyProfile = isMyProfile;
    }

    @Override
    public PreviewCommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params, but not attached, because RecyclerView
        // attaches rows itself.
        View v = mLayoutInflater.inflate(R.layout.profile_comments_item, parent, false);
        return new PreviewCommentsViewHolder(v);
    }

    /**
     * Each step writes its own views from the bean, so a recycled row is fully redrawn. Rows whose
     * comment has no user item are hidden instead.
     */
    @Override
    public void onBindViewHolder(final PreviewCommentsViewHolder holder, final int position) {
        if (mCommentBeanList == null || mCommentBeanList.isEmpty()) {
            return;
        }
        ProfileCommentBean comment = mCommentBeanList.get(position);
        // The holder keeps the bound comment and position so its own handlers (like, delete, open
        // profile) act on this row's data.
        holder.comment = comment;
        holder.position = position;
        UserProfileItemBean itemBean = comment.getUser_item();
        // With no user item the row is hidden and binding stops here, so a recycled row shows
        // nothing of the comment it had before.
        holder.itemView.setVisibility(itemBean == null ? View.GONE : View.VISIBLE);
        if (itemBean == null) {
            return;
        }
        // Order matters: setCommentsContent may make the reply button visible, but
        // setReplyVisibility runs after it and sets that button on every path, so its decision is
        // final.
        setAvatarAndUsername(holder, itemBean);
        setUserNameColor(holder, comment.getActive(), itemBean);
        setGoldImageVisibility(holder, itemBean);
        setLocationText(holder, comment);
        setCommentsContent(holder, comment);
        setReplyVisibility(holder, comment);
        setAvatarOnclick(holder, position, holder.headerCommentUser);
        setHideOnClick(holder, position);
        setCommentNameOnClick(holder);
        setReplyOnClick(holder, position);
        int voteNum = comment.getVote_count();
        int isVoted = comment.getVoted();
        // A count of 3 shows "3"; 0 or below shows empty text. The selected state marks the
        // viewer's own like.
        holder.tvLikeCounts.setText(voteNum > 0 ? String.valueOf(voteNum) : "");
        holder.tvLikeCounts.setSelected(isVoted == 1);
        // A profile hidden in comments hides the reply/like bar whatever the comment's status.
        if (1 == itemBean.getIsProfileHiddenInProfileComments()) {
            holder.llReplyAndLike.setVisibility(View.GONE);
        } else {
            // 被隐藏的评论不显示回复和点赞栏
            if ("2".equals(comment.getActive())) {
                holder.llReplyAndLike.setVisibility(View.GONE);
            } else {
                holder.llReplyAndLike.setVisibility(View.VISIBLE);
            }
        }
        // The delete button appears only when poster_id is non-empty and equals the current user's
        // id; any other poster hides it.
        if (TextUtils.isEmpty(comment.getPoster_id()) || !comment.getPoster_id().equals(App.getCurrentUser().getUsr_id())) {
            holder.fl_delet_comment.setVisibility(View.GONE);
        } else {
            holder.fl_delet_comment.setVisibility(View.VISIBLE);
        }

    }


    /**
     * The listener gets the position captured at bind time, not one looked up at tap time.
     */
    private void setReplyOnClick(final PreviewCommentsViewHolder holder, final int position) {
        holder.tvRepayComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentItemListener != null) {
                    commentItemListener.onReply(position);
                }
            }
        });
    }

    /**
     * Passes whatever text the name view holds at tap time.
     */
    private void setCommentNameOnClick(final PreviewCommentsViewHolder holder) {
        holder.tvCommentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentItemListener != null) {
                    commentItemListener.onClickName(holder.tvCommentName.getText().toString());
                }
            }
        });
    }

    /**
     * Hides the divider for the last row or beyond. With 5 comments, positions 0 to 3 show it and
     * position 4 does not.
     */
    private void setDividerVisibility(PreviewCommentsViewHolder holder, int position) {
        if (position >= mCommentBeanList.size() - 1) {
            holder.dividerComment.setVisibility(View.GONE);
        } else {
            holder.dividerComment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses among four cases: top-level or reply (reply_to empty or not), times owner or visitor
     * view. Within each case it then splits on whether active is "2" (hidden).
     */
    private void setCommentsContent(final PreviewCommentsViewHolder holder, ProfileCommentBean comment) {
        holder.tvCommentName.setVisibility(View.VISIBLE);
        // Top-level comment, no "@name" prefix.
        if (TextUtils.isEmpty(comment.getReply_to())) {
            if (isMyProfile) {
                // The owner sees a placeholder and a "restore" label for hidden comments, and the
                // real text with a "hide" label otherwise.
                if ("2".equals(comment.getActive())) {
                    holder.tvHideComments.setText(R.string.restore);
                    holder.tvContent.setText(R.string.profile_comment_hidden);
                    holder.tvContent.setTextColor(ViewUtils.getColor(R.color.hint_text));
                } else {
                    holder.tvHideComments.setText(R.string.pub_Hide);
                    holder.tvRepayComments.setVisibility(View.VISIBLE);
                    holder.tvContent.setTextColor(ViewUtils.getColor(R.color.beautiful_edit_text_content_text_color));
                    holder.tvContent.setText(comment.getText());

                }
                // Status "0" removes the hide/restore button on the owner's view; any other status
                // shows it.
                if ("0".equals(comment.getActive())) {
                    holder.tvHideComments.setVisibility(View.GONE);
                } else {
                    holder.tvHideComments.setVisibility(View.VISIBLE);
                }
            }else {
                // Visitors see a separate "hidden by user" placeholder instead of the text.
                if ("2".equals(comment.getActive())) {
                    holder.tvContent.setTextColor(ViewUtils.getColor(R.color.hint_text));
                    holder.tvContent.setText(R.string.profile_comment_hide_by_user);
                } else {
                    holder.tvContent.setTextColor(ViewUtils.getColor(R.color.beautiful_edit_text_content_text_color));
                    holder.tvContent.setText(comment.getText());
                }
                // Visitors never get the hide button.
                holder.tvHideComments.setVisibility(View.GONE);
            }
        } else {
            // 回复评论：内容前加可点击的 "@用户名"
            if (isMyProfile) {
                // On the owner's view, a hidden reply also drops the name view, leaving only the
                // placeholder.
                if ("2".equals(comment.getActive())) {
                    holder.tvHideComments.setText(R.string.restore);
                    holder.tvContent.setTextColor(ViewUtils.getColor(R.color.hint_text));
                    holder.tvContent.setText(R.string.profile_comment_hidden);
                    holder.tvCommentName.setVisibility(View.GONE);
                } else {
                    holder.tvHideComments.setText(R.string.pub_Hide);
                    // For reply_to "x" the head is "@x ", 3 characters, so the span covers exactly
                    // "@x " and not the comment text after it.
                    final String headStr = "@" + comment.getReply_to() + " ";
                    String text = comment.getText();
                    // A null text becomes empty so the concatenation does not append the word
                    // "null".
                    if (TextUtils.isEmpty(text)) {
                        text = "";
                    }
                    SpannableString ss = new SpannableString(headStr + text);
                    ss.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (commentItemListener != null) {
                                // The listener receives the whole head string, "@" and trailing
                                // space included, unlike the name view's click, which passes the
                                // view's text.
                                commentItemListener.onClickName(headStr);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Draws the "@name" in the theme colour without the default link
                            // underline.
                            ds.setColor(ViewUtils.getColor(R.color.text_theme));
                            ds.setUnderlineText(false);
                        }
                    }, 0, headStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvContent.setText(ss);
                    // Without LinkMovementMethod the ClickableSpan would be drawn but would not
                    // receive taps.
                    holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                }

                if ("0".equals(comment.getActive())) {
                    holder.tvHideComments.setVisibility(View.GONE);
                } else {
                    holder.tvHideComments.setVisibility(View.VISIBLE);
                }
            } else {
                // Visitor view of a reply: the same placeholder as for top-level comments, else
                // the same clickable "@name" prefix as the owner's view.
                if ("2".equals(comment.getActive())) {
                    holder.tvContent.setTextColor(ViewUtils.getColor(R.color.hint_text));
                    holder.tvContent.setText(R.string.profile_comment_hide_by_user);
                } else {
                    holder.tvHideComments.setText(R.string.pub_Hide);
                    final String headStr = "@" + comment.getReply_to() + " ";
                    String text = comment.getText();
                    if (TextUtils.isEmpty(text)) {
                        text = "";
                    }
                    SpannableString ss = new SpannableString(headStr + text);
                    ss.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (commentItemListener != null) {
                                commentItemListener.onClickName(headStr);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ViewUtils.getColor(R.color.text_theme));
                            ds.setUnderlineText(false);
                        }
                    }, 0, headStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvContent.setText(ss);
                    holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // Visitors never get the hide button, whichever branch ran above.
                holder.tvHideComments.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds "age, gender · address". For example, age "25", a mapped gender name and an address
     * from country/state/city give "25, <gender> · <address>". The gender code is turned into a
     * display name through MustacheManager.
     */
    private void setLocationText(PreviewCommentsViewHolder holder, ProfileCommentBean comment) {
        boolean isHide = false;
        UserProfileItemBean bean = comment.getUser_item();
        if (bean != null) {
            String age = bean.getAge();
            String gender = bean.getGender();
            String genderName = MustacheManager.getInstance().getGender().getData(gender, "");
            String city = bean.getCity();
            String state = bean.getState();
            String country = bean.getCountry();
            String locationAddress = StringUtils.getAddressString(country, state, city);
            StringBuilder sb = new StringBuilder();
            sb.append(age);
            sb.append(", ");
            sb.append(genderName);
            sb.append(" · ");
            sb.append(locationAddress);
            holder.tvCommentsLocation.setVisibility(View.VISIBLE);
            holder.tvCommentsLocation.setText(sb);
            sb.delete(0, sb.length());
            // The line is set first, then hidden below when the profile is hidden in comments.
            isHide = bean.getIsProfileHiddenInProfileComments() == 1;
        }
        // This final call decides visibility; with no user item isHide stays false and the line
        // stays visible.
        holder.tvCommentsLocation.setVisibility(isHide ? View.GONE : View.VISIBLE);

    }

    /**
     * isGuest "0" shows the verify icon and "1" hides it. Any other value leaves the icon as the
     * recycled row had it. A profile hidden in comments hides the icon in every case.
     */
    private void setGoldImageVisibility(PreviewCommentsViewHolder holder, UserProfileItemBean itemBean) {
        String isGuest = itemBean.getIsGuest();
        if ("0".equals(isGuest)) {
            holder.ivVerify.setVisibility(View.VISIBLE);
        } else if ("1".equals(isGuest)) {
            holder.ivVerify.setVisibility(View.GONE);
        }
        if (1 == itemBean.getIsProfileHiddenInProfileComments()) {
            holder.ivVerify.setVisibility(View.GONE);
        }
    }

    /**
     * For comments whose usr_id is empty or is the current user: visitors get no reply button, and
     * the owner gets one only on top-level comments (empty replyToId). Comments by anyone else
     * always show the reply button.
     */
    private void setReplyVisibility(final PreviewCommentsViewHolder holder, ProfileCommentBean comment) {
        if (TextUtils.isEmpty(comment.getUsr_id()) || comment.getUsr_id().equals(App.getCurrentUser().getUsr_id())) {
            if (!isMyProfile) {
                holder.tvRepayComments.setVisibility(View.GONE);
            }
            if (isMyProfile) {
                if (TextUtils.isEmpty(comment.getReplyToId())) {
                    holder.tvRepayComments.setVisibility(View.VISIBLE);
                } else {
                    holder.tvRepayComments.setVisibility(View.GONE);
                }
            }
        } else {
            holder.tvRepayComments.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide and restore share one button; the listener gets the bind-time position and decides the
     * action.
     */
    private void setHideOnClick(final PreviewCommentsViewHolder holder, final int position) {
        holder.tvHideComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentItemListener != null) {
                    commentItemListener.onClickHide(position);
                }
            }
        });
    }

    /**
     * Grey name when the owner views a hidden comment, or when the profile is hidden in comments;
     * the second check overrides the first colour.
     */
    private void setUserNameColor(final PreviewCommentsViewHolder holder, String active, UserProfileItemBean itemBean) {
        if (isMyProfile && "2".equals(active)) {
            holder.tvUserName.setTextColor(ViewUtils.getColor(R.color.hint_text));
        } else {
            holder.tvUserName.setTextColor(ViewUtils.getColor(R.color.beautiful_edit_text_content_text_color));
        }
        if (1 == itemBean.getIsProfileHiddenInProfileComments()) {
            holder.tvUserName.setTextColor(ViewUtils.getColor(R.color.hint_text));
        }
    }

    /**
     * The listener gets the bind-time position and the avatar view passed in, not the tapped view
     * argument.
     */
    private void setAvatarOnclick(final PreviewCommentsViewHolder holder, final int position, final View view) {
        holder.headerCommentUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentItemListener != null) {
                    commentItemListener.onClickAvator(position, view);

                }
            }
        });
    }

    /**
     * Passes an empty icon URL when the user has no picture. A profile hidden in comments shows
     * the "unavailable" label instead of the username.
     */
    private void setAvatarAndUsername(final PreviewCommentsViewHolder holder, UserProfileItemBean itemBean) {
        PhotoLoader.setUserAvatar(holder.headerCommentUser, itemBean.getGender(), itemBean.getPicture() != null ? itemBean.getPicture().getIcon() : "", itemBean.getProfileHidden());
        if (1 == itemBean.getIsProfileHiddenInProfileComments()) {
            holder.tvUserName.setText(ViewUtils.getString(R.string.label_unavailable));
        } else {
            holder.tvUserName.setText(itemBean.getUsername());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows, matching the guard in onBindViewHolder.
        return mCommentBeanList != null ? mCommentBeanList.size() : 0;
    }

    /**
     * Does not notify the adapter; rows change only after a later notify call.
     */
    public void setCommentList(List<ProfileCommentBean> dataList) {
        this.mCommentBeanList = dataList;
    }

    public void setCommentListener(CommentItemListener listener) {
        commentItemListener = listener;
    }


    /**
     * Shared by every holder and rebuilt on each delete tap. The chosen menu item is matched
     * against it by text.
     */
    ArrayList<String> reportTypeList = new ArrayList<>();


    /**
     * Shows a progress dialog, then asks the server to delete. On success only the first comment
     * with a matching id is removed locally, then all rows are redrawn and other screens are told
     * via EventBus. If no id matches, the list is left unchanged.
     */
    private void deleteProfileComment(final String comment_id) {
        final CustomProgressDialog loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        loadingDialog.show();
        HttpApiClient.deleteProfileComments(comment_id).enqueue(new CustomCallBack<BaseBean>() {


            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean result) {

                for (final ProfileCommentBean comment : mCommentBeanList) {
                    if (comment_id.equals(comment.getComment_id())) {
                        mCommentBeanList.remove(comment);
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new DeleteCommentEvent(comment_id));
                        // Stopping right after the removal keeps the for-each loop from carrying
                        // on over a list it has just changed.
                        break;
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                // Network-level failure: generic failure toast.
                App.getInstance().showFailureToast();
            }

            @Override
            public void onError(BaseBean error) {
                // Server-reported error: its message is shown only when non-empty; otherwise
                // nothing is shown.
                if (error != null && !TextUtils.isEmpty(error.errmsg)) {
                    ToastUtils.textToast(App.getInstance(), error.errmsg);
                }
            }

            @Override
            public void onFinish(Call<BaseBean> call) {
                super.onFinish(call);
                // Closes the dialog opened before the request.
                loadingDialog.cancel();
            }
        });
    }

    public class PreviewCommentsViewHolder extends RecycleBaseViewHolder {


        private SimpleDraweeView headerCommentUser;
        private TextView tvUserName, tvContent, tvCommentName, tvHideComments, tvRepayComments, tvCommentsLocation;
        private View dividerComment;
        private ImageView ivVerify;
        private LikeView tvLikeCounts;
        private LinearLayout layoutItemProfileComment, llReplyAndLike;
        private FrameLayout fl_delet_comment;
        public ProfileCommentBean comment;
        public int position;

        public PreviewCommentsViewHolder(View itemView) {
            super(itemView);
            tvCommentName = itemView.findViewById(R.id.tv_name);
            headerCommentUser = itemView.findViewById(R.id.headerCommentUser);
            tvUserName = itemView.findViewById(R.id.tvCommentsUserName);
            tvContent = itemView.findViewById(R.id.tvCommentsContent);
            tvHideComments = itemView.findViewById(R.id.tvHideComments);
            tvRepayComments = itemView.findViewById(R.id.tvRepayComments);
            dividerComment = itemView.findViewById(R.id.dividerComment);
            tvCommentsLocation = itemView.findViewById(R.id.tvCommentsLocation);
            ivVerify = itemView.findViewById(R.id.ivVerify);
            tvLikeCounts = itemView.findViewById(R.id.tvLikeCounts);
            // Keeps the like count text aligned left inside the LikeView.
            tvLikeCounts.setGravity(Gravity.LEFT);
            layoutItemProfileComment = itemView.findViewById(R.id.layoutItemProfileComment);
            llReplyAndLike = itemView.findViewById(R.id.llReplyAndLike);
            fl_delet_comment = itemView.findViewById(R.id.fl_delet_comment);
        }


        /**
         * The same vote call is used to like and to unlike. The response body is not read: the new
         * state is worked out locally from whether the view is selected.
         */
        @OnClickEvent(ids = {"tvLikeCounts"})
        public void doCommentLike(View v) {
            // Repeated quick taps are dropped, so one burst sends one vote request.
            if (ViewUtils.isFastClick()) return;
            HttpApiClient.commentsVote(comment.getComment_id()).enqueue(new CustomCallBack<ProfileCommentsCountBean>() {
                @Override
                public void onSuccess(Call<ProfileCommentsCountBean> call, ProfileCommentsCountBean result) {
                    if (tvLikeCounts.isSelected()) {
                        // 取消点赞
                        int currentCounts = comment.getVote_count() - 1;
                        tvLikeCounts.setText(currentCounts > 0 ? String.valueOf(currentCounts) : "");
                        tvLikeCounts.setSelected(false);
                        comment.setVote_count(currentCounts);
                        comment.setVoted(0);
                    } else {
                        // 点赞
                        tvLikeCounts.doAnimationLike();
                        // Like: plays the LikeView animation, and a count of 4 becomes 5 and is
                        // selected.
                        int currentCounts = comment.getVote_count() + 1;
                        tvLikeCounts.setText(currentCounts > 0 ? String.valueOf(currentCounts) : "");
                        tvLikeCounts.setSelected(true);
                        comment.setVote_count(currentCounts);
                        comment.setVoted(1);
                    }
                }


                @Override
                public void onError(BaseBean error) {
                    // Rebuilds the like view from the stored count and voted flag: it is selected
                    // only when the user voted, and a count of 0 clears both text and selection.
                    if (comment.getVote_count() > 0) {
                        tvLikeCounts.setText(String.valueOf(comment.getVote_count()));
                        tvLikeCounts.setSelected(comment.getVoted() == 1);
                    } else {
                        tvLikeCounts.setText("");
                        tvLikeCounts.setSelected(false);
                    }
                }

                @Override
                public void onFailure(Call<ProfileCommentsCountBean> call, Throwable t) {
                    super.onFailure(call, t);
                    // Same rebuild from the stored count and voted flag as in onError, so the view
                    // matches the bean after a failed call.
                    if (comment.getVote_count() > 0) {
                        tvLikeCounts.setText(String.valueOf(comment.getVote_count()));
                        tvLikeCounts.setSelected(comment.getVoted() == 1);
                    } else {
                        tvLikeCounts.setText("");
                        tvLikeCounts.setSelected(false);
                    }
                }

                @Override
                public void onFinish(Call<ProfileCommentsCountBean> call) {
                    super.onFinish(call);

                }
            });

        }

        /**
         * Tapping the row body opens the profile like the avatar does, but passes the row layout
         * as the view.
         */
        @OnClickEvent(ids = {"layoutItemProfileComment"})
        public void goToUserProfile(View v) {
            if (commentItemListener != null) {
                commentItemListener.onClickAvator(position, v);
            }
        }

        @OnClickEvent(ids = {"fl_delet_comment"})
        public void onCommentDelete(View v) {
            if (ViewUtils.isFastClick()) {
                return;
            }
            // Rebuilt on each tap with a single "delete" entry.
            reportTypeList.clear();
            reportTypeList.add(ViewUtils.getString(R.string.btn_delete));
            new ActionSheetDialog(mContext)
                    .setCancelableOnTouchMenuOutside(true)
                    .setCancelButtonTitle(ViewUtils.getString(R.string.Cancel_all_caps))
                    .setNeedTitle(false)
                    .addItems(reportTypeList.toArray(new String[0]))
                    .setItemClickListener(new ActionSheetDialog.MenuItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Guards the menu tap separately, so a double tap on the item sends
                            // one delete.
                            if (ViewUtils.isFastClick()) {
                                return;
                            }
                            if (reportTypeList.get(position).equals(ViewUtils.getString(R.string.btn_delete))) {
                                deleteProfileComment(comment.getComment_id());
                            }

                        }
                    })
                    .showMenu();
            // Casts the context to Activity, so the adapter must be built with an Activity context
            // for this tap to work.
            ScreenUtils.hideSoftKeyboardIfShow((Activity) mContext);
        }

    }


    /**
     * Callbacks for row taps the adapter does not handle itself. The positions passed are those
     * from the last bind of the row.
     */
    public interface CommentItemListener {
        void onClickAvator(int position, View view);

        void onClickHide(int position);

        void onClickName(String str);

        void onReply(int position);
    }
}
