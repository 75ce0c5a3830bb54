/*
 * Holds the state for a scrolling list of showcased projects and asks for further pages as the
 * user nears its end. Four views are bound from the layout, and the scroll listener reads the
 * layout manager's positions. When the last item comes into view, the listener advances the offset
 * by one page and passes the tab, offset and limit to the listener interface. The public
 * mIsLoading flag is set before each request so that more scroll events do not start a second one.
 */
package com.belrilio.features.homescreen.project_showcase;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.belrilio.R;
import com.belrilio.features.shared.models.BannersApiResult;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoLightTextView;

import java.util.ArrayList;
import java.util.List;

public class ProjectShowcaseSection  {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;


    @BindView(R.id.btn_retry)
    RobotoButton mBtnRetry;
    @BindView(R.id.tv_error_message)
    RobotoLightTextView tvErrorMessage;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    private LinearLayoutManager layoutManager;

    private List<BannersApiResult> projectShowcaseList = new ArrayList<>();
    private List<BannersApiResult> projectDisplayListShowcaseList = new ArrayList<>();

    /**
     * The string "-1" is the only tab value for which the scroll listener requests more pages.
     */
    private String current_tab = "-1";
    private int offset = 0;
    /**
     * Page size, and also the smallest item count at which paging starts: a list shorter than 54
     * never triggers a request.
     */
    private int limit = 54;
    public int mNumFound = 0;
    /**
     * Must be cleared from outside once a page arrives, or the scroll listener requests nothing
     * more.
     */
    public boolean mIsLoading;

    public interface ProjectShowcaseSectionListener {
        void getProjectShowcase(String current_tab, int offset, int limit);
    }

    private ProjectShowcaseSectionListener mListener;


    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
            // For example, with 54 items, the first visible item at 50 and 4 visible, 50 + 4 >=
            // 54, so a request goes out if fewer than mNumFound items are held. A pastVisibleItems
            // of -1 (no items laid out) blocks the request.
            if (!mIsLoading && projectDisplayListShowcaseList != null && current_tab.equals("-1")  && (visibleItemCount + pastVisibleItems >= totalItemCount && pastVisibleItems >= 0) && totalItemCount >= limit && projectDisplayListShowcaseList.size() < mNumFound) {
                mIsLoading = true;
                // Offset grows by whole pages (0, 54, 108…) whatever the number of items that
                // actually arrived.
                offset += limit;
                mListener.getProjectShowcase(current_tab, offset, limit);
            }
        }
    };
}
