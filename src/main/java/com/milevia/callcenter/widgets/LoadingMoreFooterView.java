/*
 * Replaces the XRecyclerView library's load-more footer with a centered row holding a progress
 * indicator and a text label, both driven by the footer state. initView builds the two children
 * and keeps them in progressCon and mText. setProgressStyle and setState then change those fields,
 * so both methods need initView to have run first.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;
import com.jcodecraeer.xrecyclerview.SimpleViewSwitcher;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;
import com.milevia.callcenter.R;

public class LoadingMoreFooterView extends LoadingMoreFooter {
    private TextView mText;
    /**
     * Holds whichever progress view is current. setProgressStyle swaps its content rather than
     * adding another child.
     */
    private SimpleViewSwitcher progressCon;

    public LoadingMoreFooterView(Context context) {
        super(context);
    }

    public LoadingMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        this.setGravity(Gravity.CENTER);
        this.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressCon = new SimpleViewSwitcher(getContext());
        progressCon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AVLoadingIndicatorView progressView = new AVLoadingIndicatorView(getContext());
        progressView.setIndicatorColor(0xFFFBA324);
        progressView.setIndicatorId(4);
        progressCon.setView(progressView);

        this.addView(progressCon);

        mText = new TextView(getContext());
        mText.setText("正在加载...");
        mText.setTextColor(getResources().getColor(R.color.light_yellow));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A left margin only, taken from a dimension resource, separates the label from the
        // indicator.
        params.setMargins((int) getResources().getDimension(R.dimen.textandiconmargin), 0, 0, 0);
        mText.setLayoutParams(params);

        this.addView(mText);
    }


    @Override
    public void setProgressStyle(int style) {
        // -1 selects the system progress bar
        if(style == -1){
            progressCon.setView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyle));
        }else{
            // Any other value goes straight to the indicator as its id, with the same color
            // initView uses.
            AVLoadingIndicatorView progressView = new AVLoadingIndicatorView(getContext());
            progressView.setIndicatorColor(0xFFFBA324);
            progressView.setIndicatorId(style);
            progressCon.setView(progressView);
        }

    }

    /**
     * Only the three known states change anything. Any other value leaves the footer as it was.
     */
    @Override
    public void setState(int state) {
        switch (state){
            case STATE_LOADING:
                // Shows the progress view again, which matters after the no-more state has hidden
                // it.
                progressCon.setVisibility(View.VISIBLE);
                mText.setText(getContext().getText(R.string.listview_loading));
                setVisibility(View.VISIBLE);
                break;
            // Hides the whole footer but leaves progressCon's visibility unchanged, and resets the
            // text to the loading label.
            case STATE_COMPLETE:
                mText.setText(getContext().getText(R.string.listview_loading));
                setVisibility(View.GONE);
                break;
            // The footer stays visible with only the text, and the spinner hidden.
            case STATE_NOMORE:
                mText.setText(getContext().getText(R.string.nomore_loading));
                progressCon.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                break;
        }
    }
}
