/*
 * Shows the comments of one scenic area or spot, identified by the type and targetId given to
 * getInstance, and lets a logged-in user post one. The list is paged by ListViewController calling
 * onRequest, and its first page loads lazily the first time the tab is visible with its view. The
 * list view is also handed to the enclosing scrollable layout through getScrollableView. A
 * successful post is not refetched: CommentRH builds a matching CommentBean locally and inserts it
 * at the top of the list.
 */
package com.dortaro.digitaldaxing.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.CommentAdapter;
import com.dortaro.digitaldaxing.bean.CommentBean;
import com.dortaro.digitaldaxing.bean.PagerBean;
import com.dortaro.digitaldaxing.http.CommonApi;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.controller.ListViewController;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.utils.UserInfoManager;
import com.dortaro.digitaldaxing.view.LoadMoreListView;
import com.loopj.android.http.RequestHandle;
import com.scrollablelayout.ScrollableHelper;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommentFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer, ListViewController.DataRequestImpl, View.OnClickListener {

    /**
     * Sent as the type of both the list request and the post request.
     */
    public static final int TYPE_SCENIC = 1;
    public static final int TYPE_SPOT = 2;

    private static final String ARGS_TARGET_ID = "target_id";
    private static final String ARGS_TYPE = "type";
    private EditText commentEt;
    private LoadingDialog loadingDialog;
    private LoadMoreListView listView;
    private ListViewController<CommentBean> listViewController;
    /**
     * Handle of the post in flight; onFinish clears it and onDestroyView cancels it if still set.
     */
    private RequestHandle requestHandle;
    private int type, targetId;
    /**
     * True until the first page has been requested for the current view.
     */
    private boolean isFirstVisible = true;

    /**
     * Arguments go in a Bundle so type and targetId survive the fragment being recreated by the
     * framework.
     */
    public static CommentFragment getInstance(int type, int targetId) {
        Bundle args = new Bundle(2);
        args.putInt(ARGS_TYPE, type);
        args.putInt(ARGS_TARGET_ID, targetId);
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to recreate the fragment; it then
     * restores the arguments set by getInstance.
     */
    public CommentFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The fragment must come from getInstance; with the bare constructor getArguments returns
        // null here.
        type = getArguments().getInt(ARGS_TYPE);
        targetId = getArguments().getInt(ARGS_TARGET_ID);

        view.findViewById(R.id.comment_btn).setOnClickListener(this);
        commentEt = (EditText) view.findViewById(R.id.comment_edit);

        listView = (LoadMoreListView) view.findViewById(R.id.list_view);
        View listLayout = view.findViewById(R.id.comment_list_layout);
        // The white background is set on the layout that the controller takes, not on the list
        // itself.
        listLayout.setBackgroundColor(Color.WHITE);

        CommentAdapter commentAdapter = new CommentAdapter(getActivity());
        Type pagerType = new TypeToken<PagerBean<CommentBean>>() {
        }.getType();
        listViewController = new ListViewController<>(getActivity(), listLayout, commentAdapter, this, pagerType);

        loadingDialog = new LoadingDialog(getActivity());
        // A new view has a new, empty list: it loads once shown, at once if it already is.
        isFirstVisible = true;
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads the first page only the first time the tab becomes visible with its view; later
        // visibility changes keep the current list.
        if (isVisibleToUser && isFirstVisible && getView() != null) {
            isFirstVisible = false;
            listViewController.loadingData(false);
        }
    }

    @Override
    public RequestHandle onRequest(int pageNum, ResponseHandler responseHandler) {
        // Lists comments for this fragment's target and type, one page per call.
        return CommonApi.commentList(targetId, type, pageNum, responseHandler);
    }

    @Override
    public void onClick(View v) {
        if (UserInfoManager.isLogin()) {
            // Trimmed so that a whitespace-only entry counts as empty.
            String content = commentEt.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showToast("请输入评论内容");
            } else {
                // The text goes into CommentRH as well, since the edit box is cleared on success
                // before the local row is built.
                requestHandle = CommonApi.comment(targetId, this.type, content, new CommentRH(content));
            }
        } else {
            // A user who is not logged in is sent to log in and nothing is posted.
            UserInfoManager.gotoLogin(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listViewController.onDestroy();
        // Cancels an unfinished post so its callbacks do not touch the destroyed views.
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    /**
     * Shows the loading dialog for the request's lifetime and, on success, adds the new comment
     * locally.
     */
    private class CommentRH extends ResponseHandler<Void> {
        private String content;

        private CommentRH(String content) {
            this.content = content;
        }

        @Override
        public void onStart() {
            loadingDialog.show();
        }

        @Override
        public void onFailure(int statusCode, int code, String msg) {
            showToast(msg);
        }

        @Override
        public void onSuccess(Void result) {
            showToast("留言成功");
            commentEt.setText("");
            CommentBean commentBean = new CommentBean();
            commentBean.type = type;
            commentBean.targetId = targetId;
            String phone = UserInfoManager.getPhone();
            // Masks the middle of the phone number: "12345678901" becomes "123****8901"; a number
            // shorter than 11 characters makes substring throw.
            commentBean.userPhone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
            commentBean.content = content;
            // createTime holds only the local day, in year-month-day digits; the time of day is
            // dropped.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            commentBean.createTime = dateFormat.format(new Date());
            // Inserts the local row at the top rather than reloading the page from the server.
            listViewController.addTopData(commentBean);
        }

        @Override
        public void onFinish() {
            // Runs after success or failure; clearing the handle stops onDestroyView from
            // cancelling a request that has already ended.
            loadingDialog.dismiss();
            requestHandle = null;
        }
    }

}
