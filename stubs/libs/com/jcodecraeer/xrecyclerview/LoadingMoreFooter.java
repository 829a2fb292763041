// Stand-in for XRecyclerView's com.jcodecraeer.xrecyclerview.LoadingMoreFooter: the load-more row
// (progress indicator and text) at the end of an XRecyclerView.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

public class LoadingMoreFooter extends LinearLayout {

    public final static int STATE_LOADING = 0;
    public final static int STATE_COMPLETE = 1;
    public final static int STATE_NOMORE = 2;

    private SimpleViewSwitcher progressCon;
    private TextView mText;

    public LoadingMoreFooter(Context context) {
        super(context);
        initView();
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /** Resource of the stand-in (stubs/res), merged into the app's package. */
    static int res(Context context, String type, String name) {
        // Looks resources up by name at run time, where the library uses its own compiled R ids; a
        // name the app does not define gives 0, and getText(0) then throws
        // Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public void initView() {
        setGravity(Gravity.CENTER);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressCon = new SimpleViewSwitcher(getContext());
        progressCon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressCon.setView(new AVLoadingIndicatorView(getContext()));
        addView(progressCon);
        mText = new TextView(getContext());
        mText.setText(getContext().getText(res(getContext(), "string", "listview_loading")));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) getResources().getDimension(res(getContext(), "dimen", "textandiconmargin")), 0, 0, 0);
        mText.setLayoutParams(params);
        addView(mText);
    }

    /** -1 selects the system progress bar, any other value an indicator of that id. */
    public void setProgressStyle(int style) {
        if (style == -1) {
            progressCon.setView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
        } else {
            AVLoadingIndicatorView progressView = new AVLoadingIndicatorView(getContext());
            progressView.setIndicatorId(style);
            progressCon.setView(progressView);
        }
    }

    public void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                progressCon.setVisibility(View.VISIBLE);
                mText.setText(getContext().getText(res(getContext(), "string", "listview_loading")));
                setVisibility(View.VISIBLE);
                break;
            case STATE_COMPLETE:
                mText.setText(getContext().getText(res(getContext(), "string", "listview_loading")));
                setVisibility(View.GONE);
                break;
            case STATE_NOMORE:
                mText.setText(getContext().getText(res(getContext(), "string", "nomore_loading")));
                progressCon.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                break;
        }
    }
}
