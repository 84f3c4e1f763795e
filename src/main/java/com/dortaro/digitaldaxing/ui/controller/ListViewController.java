/*
 * Drives a paged list: a refresh asks the caller's DataRequestImpl for page 1 through
 * RefreshResponseHandler, and scrolling to the end asks for the next page through
 * MoreResponseHandler. Only one request runs at a time, because requestHandle is set when a
 * request starts, is cleared in each handler's onFinish, and is checked by every entry point
 * first. lastPage is shared by both handlers and holds the number of the next page to fetch. The
 * error hint doubles as a retry button, and the no-data hint becomes the list's empty view after a
 * refresh reports no rows.
 */
package com.dortaro.digitaldaxing.ui.controller;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.adapter.AbstractAdapter;
import com.dortaro.digitaldaxing.bean.PagerBean;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.ui.dialog.LoadingDialog;
import com.dortaro.digitaldaxing.view.LoadMoreListView;
import com.loopj.android.http.RequestHandle;

import java.lang.reflect.Type;

public class ListViewController<E> implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener {
	private LoadMoreListView listView;
	private TextView errorHint;
	private TextView noDataHint;
	private LoadingDialog loadingDialog;

	private Context context;
	private AbstractAdapter<E> adapter;
	private DataRequestImpl requestImpl;
	private Type resultType;

	/**
	 * Next page number to request. The refresh path resets it to 1 before asking and sets it to 2
	 * once the first page arrives.
	 */
	private int lastPage = 1;
	/**
	 * Non-null while a request is in flight; new requests are dropped rather than queued while it
	 * is set.
	 */
	private RequestHandle requestHandle;

	public ListViewController(Context context, View mainView, AbstractAdapter<E> adapter, DataRequestImpl requestImpl,
							  Type pagerBeanType) {
		this.context = context;
		this.adapter = adapter;
		this.requestImpl = requestImpl;
		this.resultType = pagerBeanType;
		this.loadingDialog = new LoadingDialog(context);
		init(mainView);
	}

	private void init(View mainView) {
		// mainView must contain views with these three ids, or the lookups or casts fail.
		listView = (LoadMoreListView) mainView.findViewById(R.id.list_view);
		listView.setOnLoadMoreListener(this);
		listView.setAdapter(adapter);

		errorHint = (TextView) mainView.findViewById(R.id.list_error_hint);
		errorHint.setOnClickListener(this);

		noDataHint = (TextView) mainView.findViewById(R.id.list_no_data_hint);
	}

	public void loadingData() {
		loadingData(true);
	}

	/**
	 * Does nothing while any request is still running, including a load-more, so a refresh asked
	 * for then is lost rather than deferred.
	 */
	public void loadingData(boolean showLoadingDialog) {
		if (requestHandle == null) {
			lastPage = 1;
			requestHandle = requestImpl.onRequest(lastPage, new RefreshResponseHandler(resultType, showLoadingDialog));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == errorHint) {
			if (requestHandle == null) {
				loadingData();
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (requestHandle == null) {
			// lastPage advances only on success, so after a failed load-more the next attempt asks
			// for the same page. Example: a refresh loads page 1 and sets lastPage to 2, then a
			// successful load-more of page 2 leaves it at 3.
			requestHandle = requestImpl.onRequest(lastPage, new MoreResponseHandler(resultType));
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public void addTopData(E bean) {
		if (bean != null) {
			if (errorHint.getVisibility() == View.VISIBLE) {
				errorHint.setVisibility(View.GONE);
			}
			adapter.addTopData(bean);
		}
	}

	public void onDestroy() {
		if (requestHandle != null) {
			requestHandle.cancel(true);
		}
	}

	private class MoreResponseHandler extends ResponseHandler<PagerBean<E>> {
		private MoreResponseHandler(Type resultType) {
			super(resultType);
		}

		@Override
		public void onFailure(int statusCode, int errCode, String errMsg) {
			showToast(errMsg);
			listView.loadMoreComplete(false);
		}

		@Override
		public void onSuccess(PagerBean<E> pagerBean) {
			adapter.addData(pagerBean.list);
			if (pagerBean.lastPage) {
				listView.finish();
			} else {
				listView.loadMoreComplete(true);
			}
			lastPage++;
		}

		@Override
		public void onFinish() {
			requestHandle = null;
		}
	}

	private class RefreshResponseHandler extends ResponseHandler<PagerBean<E>> {
		private boolean showLoadingDialog;

		private RefreshResponseHandler(Type resultType, boolean showLoadingDialog) {
			super(resultType);
			this.showLoadingDialog = showLoadingDialog;
		}

		@Override
		public void onStart() {
			listView.resetStatus();
			if (showLoadingDialog) {
				loadingDialog.show();
			}
		}

		@Override
		public void onFailure(int statusCode, int errCode, String errMsg) {
			showToast(errMsg);
			// A failed refresh empties the list rather than keeping stale rows, leaving the retry
			// hint visible.
			adapter.clearData();
			if (errorHint.getVisibility() == View.GONE) {
				errorHint.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onSuccess(PagerBean<E> pagerBean) {
			adapter.setData(pagerBean.list);
			if (pagerBean.lastPage) {
				listView.finish();
			}
			// Page 1 has just loaded, so the next load-more asks for page 2.
			lastPage = 2;
			if (errorHint.getVisibility() == View.VISIBLE) {
				errorHint.setVisibility(View.GONE);
			}
			// The empty view is attached once and never removed; ListView shows it only while the
			// adapter is empty.
			if (pagerBean.totalRow <= 0) {
				if (listView.getEmptyView() == null) {
					listView.setEmptyView(noDataHint);
				}
			}
		}

		@Override
		public void onFinish() {
			// Clearing the handle here, after success or failure, is what lets the next refresh or
			// load-more through.
			requestHandle = null;
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Implemented by the caller to send one page request with the given handler and return its
	 * handle; returning null leaves the controller free to start another request at once.
	 */
	public interface DataRequestImpl {
		RequestHandle onRequest(int pageNum, ResponseHandler handler);
	}
}
