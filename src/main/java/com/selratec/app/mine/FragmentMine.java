/*
 * Runs the "mine" tab. It shows the stored user's avatar, name and unread notice badge, offers
 * logout, and holds two subscription checkboxes backed by PrefStore. The view is built once and
 * reused, and onResume reloads the user from PrefStore and redraws through refreshUserInfo.
 * Tapping a checkbox flips its image at once and disables it, then updateSubscription sends the
 * new value. onResult either commits the value to the view tag, the user and PrefStore, or
 * restores the old image, and then re-enables the box. Each checkbox's tag always holds the last
 * confirmed value, and onResult relies on this.
 */
package com.selratec.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selratec.app.BaseFragment;
import com.selratec.app.SelratecApp;
import com.selratec.app.R;
import com.selratec.app.TabMainActivity;
import com.selratec.app.datacenter.DataManager;
import com.selratec.app.model.Device;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.model.User;
import com.selratec.app.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import unnamed.DialogUtils;
import com.bumptech.glide.Glide;
import unnamed.PrefStore;
import unnamed.StringUtils;

public class FragmentMine extends BaseFragment implements View.OnClickListener, DataManager.DataCallback {

    private PullToRefreshScrollView scrollView;
    private RoundImageView userIcon;
    private TextView userName;
    private TextView notificationCount;
    private RelativeLayout notificationLayout;
    private LinearLayout exitLayout;
    private TextView articleCheck;
    private TextView notificationCheck;
    private User user;
    private DataManager dataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the layout only on the first call, so returning to the tab reuses the same views
        // and DataManager.
        if (contentView == null) {
            dataManager = new DataManager(getActivity(), this, TabMainActivity.class.getSimpleName());
            scrollView = new PullToRefreshScrollView(getActivity());
            // Lets the inflated layout stretch to the full height even when its content is
            // shorter.
            scrollView.getRefreshableView().setFillViewport(true);
            LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine,
                    scrollView.getRefreshableView());
            setContentView(scrollView);
            initViews();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {

        // The scroll view is used only as a container; pulling is disabled.
        scrollView.setMode(PullToRefreshBase.Mode.DISABLED);

        userIcon = (RoundImageView) findView(R.id.mine_userIcon);
        userName = (TextView) findView(R.id.mine_userName);
        notificationCount = (TextView) findView(R.id.mine_notification_tv);
        notificationLayout = (RelativeLayout) findView(R.id.mine_notification_layout);
        articleCheck = (TextView) findView(R.id.mine_check_article);
        notificationCheck = (TextView) findView(R.id.mine_check_notification);
        exitLayout = (LinearLayout) findView(R.id.mine_layout_exit);

        bindListeners();
    }

    private void bindListeners() {
        findView(R.id.user_icon_bg).setOnClickListener(this);
        userName.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        articleCheck.setOnClickListener(this);
        notificationCheck.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes saved elsewhere, such as the unread count cleared
        // by NoticeActivity, appear here.
        user = PrefStore.loadUser();
        refreshUserInfo();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.user_icon_bg:
                // The return value of requireLogin is ignored for the avatar and the name.
                requireLogin(getActivity());
                break;
            case R.id.mine_userName:
                requireLogin(getActivity());
                break;
            case R.id.mine_notification_layout:
                // Proceeds only when requireLogin returns false. The badge is hidden and the zero
                // count is saved before the notices screen opens, so the next onResume also shows
                // no badge.
                if (!requireLogin(getActivity())) {
                    // 阅读后清空通知数量
                    notificationCount.setVisibility(View.GONE);
                    user.setUnread_notices_count(0);
                    PrefStore.saveUser(user);
                    startActivity(new Intent(getActivity(), NoticeActivity.class));
                }
                break;
            case R.id.mine_layout_exit:
                DialogUtils.showDialog(getActivity(), getString(R.string.isExit), getString(R.string.string_yes), getString(R.string.string_no), new DialogUtils.OnConfirmListener() {

                    @Override
                    public void onConfirm() {
                        // Clearing the field before refreshUserInfo makes the screen switch to its
                        // logged-out state right away.
                        SelratecApp.getInstance().logout();
                        user = null;
                        refreshUserInfo();
                    }
                });
                break;
            case R.id.mine_check_article:
                // Stays disabled until onResult handles this tag, so a second tap cannot flip the
                // box while a request is pending.
                articleCheck.setClickable(false);
                // The tag holds the confirmed value and isChecked is the requested one. For
                // example, a tag of true gives isChecked false: the off image appears and
                // subscribe_best_price=false is sent.
                boolean isChecked = !(Boolean) articleCheck.getTag();
                articleCheck.setBackgroundResource(isChecked ? R.drawable.checkbox_on : R.drawable.checkbox_off);
                updateSubscription("subscribe_best_price", isChecked, "SUBSCRIBE_ARTICLE");
                break;
            case R.id.mine_check_notification:
                notificationCheck.setClickable(false);
                boolean noticeChecked = !(Boolean) notificationCheck.getTag();
                notificationCheck.setBackgroundResource(noticeChecked ? R.drawable.checkbox_on : R.drawable.checkbox_off);
                updateSubscription("subscribe_notice", noticeChecked, "SUBSCRIBE_NOTICE");
                break;
            default:
                break;
        }
    }

    /**
     * Sends nothing when no device is stored and settles the checkbox as a failed request. The
     * value goes as "true" or "false", and the tag tells onResult which checkbox to settle.
     */
    private void updateSubscription(String key, boolean isChecked, String tag) {
        Device device = PrefStore.loadDevice();
        if (device != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            // The device id goes both in the URL path and as a parameter.
            params.put("id", String.valueOf(device.getId()));
            params.put(key, String.valueOf(isChecked));
            dataManager.requestWithTag("v1/devices/" + device.getId() + ".json", params,
                    tag, new TypeToken<Object>() {
                    }.getType());
        } else {
            onResult(new ResponseBase(false, ""), tag);
        }
    }

    /**
     * 判断是否登陆，并更新界面显示
     */
    private void refreshUserInfo() {
        // A null user means logged out; the else branch hides the badge and the exit row.
        if (user != null) {

            exitLayout.setVisibility(View.VISIBLE);
            // 显示用户图片和名称
            Glide.with(getActivity()).load(user.getAvatar_url()).into(userIcon);
            userName.setText(user.getUsername());
            // 显示未读通知的数量，超过99显示99
            int count = user.getUnread_notices_count();
            if (count > 0) {
                notificationCount.setVisibility(View.VISIBLE);
                // The badge is capped: a count of 150 shows as "99", while a count of 0 or less
                // hides it.
                count = count > 99 ? 99 : count;
                notificationCount.setText(String.valueOf(count));
            } else {
                notificationCount.setVisibility(View.GONE);
            }
        } else {
            Glide.with(getActivity()).load(0).into(userIcon);
            exitLayout.setVisibility(View.GONE);
            notificationCount.setVisibility(View.GONE);
            userName.setText(R.string.mine_login);
        }
        // Resets both tags from PrefStore on every redraw, so they match the stored values that
        // onResult compares against.
        articleCheck.setTag(PrefStore.isSubscribeArticle());
        notificationCheck.setTag(PrefStore.isSubscribeNotice());
        articleCheck.setBackgroundResource(PrefStore.isSubscribeArticle() ? R.drawable.checkbox_on : R.drawable.checkbox_off);
        notificationCheck.setBackgroundResource(PrefStore.isSubscribeNotice() ? R.drawable.checkbox_on : R.drawable.checkbox_off);
    }

    @Override
    public void onResult(ResponseBase responseBase, String tag) {
        if ("SUBSCRIBE_ARTICLE".equals(tag)) {
            // The tag still holds the value from before the tap, because onClick changed only the
            // image.
            boolean oldValue = (Boolean) articleCheck.getTag();
            if (responseBase.isSuccess()) {
                // On success the new value is the inverse of the old tag; it is written to the
                // tag, the user if logged in, and PrefStore.
                articleCheck.setTag(!oldValue);
                if (user != null) {
                    user.setSubscribe_best_price(!oldValue);
                }
                PrefStore.setSubscribeArticle(!oldValue);
            } else {
                StringUtils.showToastResource(getActivity(), R.string.err);
                // On failure the image goes back to match the unchanged tag.
                articleCheck.setBackgroundResource(oldValue ? R.drawable.checkbox_on : R.drawable.checkbox_off);
            }

            // Re-enabled on both outcomes, undoing the disable in onClick.
            articleCheck.setClickable(true);
        } else if ("SUBSCRIBE_NOTICE".equals(tag)) {
            boolean oldValue = (Boolean) notificationCheck.getTag();
            if (responseBase.isSuccess()) {
                notificationCheck.setTag(!oldValue);
                if (user != null) {
                    user.setSubscribe_notice(!oldValue);
                }
                PrefStore.setSubscribeNotice(!oldValue);
            } else {
                StringUtils.showToastResource(getActivity(), R.string.err);
                notificationCheck.setBackgroundResource(oldValue ? R.drawable.checkbox_on : R.drawable.checkbox_off);
            }

            notificationCheck.setClickable(true);
        }
    }

}
