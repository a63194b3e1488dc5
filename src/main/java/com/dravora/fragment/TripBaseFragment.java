/*
 * Provides the shared paging list for the trip screens: it builds a pull-to-refresh, load-more
 * recycler inside a LoadingLayout, sends GET requests and passes raw responses to the subclass.
 * Subclasses supply the URL, the page query key, the adapter and doSuccessView. ACTION records
 * whether the current request is a refresh or a load more, and pageNum holds the last page shown.
 * The callbacks here use ACTION to stop the right indicator; subclasses use both fields to replace
 * or append rows and to advance pageNum. onCreateView needs getAdapter to return the adapter
 * already, and it starts the first load.
 */
package com.dravora.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.activity.TripActivity;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import ezy.ui.layout.LoadingLayout;

import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Response;

public abstract class TripBaseFragment extends Fragment {
    /**
     * Set in onCreateView from getActivity(); the host must be a TripActivity, or the cast throws
     * ClassCastException.
     */
    TripActivity activity;
    LoadingLayout loadingLayout;
    /**
     * ACTION holds the gesture that started the latest request, 1 for refresh and 2 for load more,
     * and is read when the response arrives.
     */
    int ACTION_PULL_DOWN = 1;
    int ACTION_LOAD_MORE = 2;
    int ACTION = ACTION_PULL_DOWN;
    /**
     * The last page shown, starting at 1; this class only resets it, and a subclass advances it
     * after a non-empty load more.
     */
    int pageNum = 1;
    XRecyclerView recycler;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.e("onCreateView -->");
        // Inflated with a null parent, so the root view's layout_ attributes have no parent to
        // apply to.
        View view = View.inflate(getContext(), R.layout.activity_trip_base_fragment, null);
        activity = (TripActivity) getActivity();
        recycler = (XRecyclerView) view.findViewById(R.id.recyclerView);
        recycler.addItemDecoration(new SpaceItemDecoration(40));
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // getAdapter() must already return the adapter here, which is why subclasses build theirs
        // in onCreate.
        recycler.setAdapter(getAdapter());
        recycler.setPullRefreshEnabled(true);
        recycler.setRefreshProgressStyle(23);
        recycler.setLoadingMoreEnabled(true);
        recycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                ACTION = ACTION_PULL_DOWN;
                pageNum = 1;
                httpGetInfo(pageNum);
            }

            @Override
            public void onLoadMore() {
                LogUtil.e("==onLoadMore==");
                ACTION = ACTION_LOAD_MORE;
                // Requests the next page without changing pageNum; with pageNum 3 this asks for
                // page 4, and pageNum becomes 4 only if the subclass receives rows.
                httpGetInfo(pageNum + 1);
            }
        });

        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading);
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry loads the list again from its first page.
                initData();
            }
        });
        // The first load starts as soon as the views exist.
        initData();
        return view;
    }

    /**
     * Sends the same request as a pull-down refresh but also shows the loading state; the retry
     * button and the subclasses' broadcast receivers call it.
     */
    public void initData() {
        loadingLayout.showLoading();
        ACTION = ACTION_PULL_DOWN;
        pageNum = 1;
        httpGetInfo(pageNum);
    }

    public void httpGetInfo(int page) {
        LinkedHashMap<String, String> map = MyApplication.getHttpDataMap();
        // The key name comes from the subclass, so one request method serves endpoints with
        // different page parameter names.
        map.put(getPageNum(), String.valueOf(page));
        OkGo.get(getUrl() + HttpUtil.getParams(map))     // 请求方式和请求url
                .tag(activity)                       // 请求的 tag, 主要用于取消对应的请求
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Stops whichever indicator ACTION started before the subclass updates the
                        // rows.
                        if (ACTION == ACTION_PULL_DOWN) recycler.refreshComplete();
                        else if (ACTION == ACTION_LOAD_MORE) recycler.loadMoreComplete();
                        // Load more is switched on again after every successful response.
                        recycler.setLoadingMoreEnabled(true);
                        doSuccessView(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // On failure both indicators stop and the layout shows the no-network
                        // retry text; the rows and pageNum stay as they were.
                        recycler.complete();
                        loadingLayout.setRetryText(activity.getResources().getString(R.string.loadinglayout_no_net_btn));
                        loadingLayout.showError();
                    }
                });
    }

    /**
     * Receives the raw response body and must parse it and set the list, empty or error state.
     */
    public abstract void doSuccessView(String response);

    /**
     * Every row gets mSpace below it, and the first row also gets mSpace above, so with 40 there
     * are 40 px above the first row, between rows and below the last.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace;

        public SpaceItemDecoration(int mSpace) {
            this.mSpace = mSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = mSpace;
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mSpace;
            }
        }
    }

    /**
     * The base URL; httpGetInfo appends the query string to it.
     */
    public abstract String getUrl();

    /**
     * Returns the name of the page query key, not a page number.
     */
    public abstract String getPageNum();

    public abstract RecyclerView.Adapter getAdapter();
}
