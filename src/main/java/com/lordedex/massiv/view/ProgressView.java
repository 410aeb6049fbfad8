/*
 * Shows a labelled progress bar whose fill is drawn by a ProgressDrawable set as the background of
 * the bound layout. inflateBinding inflates and binds the layout, creates the drawable and
 * registers a scroll listener on that layout. Horizontal scroll offsets are forwarded to the
 * drawable, and setStartTime passes it a start time. setLabel only changes the text view.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toyotaconnected.share.R;

import app.config.ViewScrollUtils;

import org.joda.time.DateTime;

import drawables.ProgressDrawable;

public class ProgressView extends BaseCustomView {

    @BindView(R.id.tv_progress_label)
    TextView tvProgressLabel;

    @BindView(R.id.layout_progress_view)
    RelativeLayout layoutProgressView;

    /**
     * Created in inflateBinding and shared by the scroll listener and setStartTime.
     */
    private ProgressDrawable progressDrawable;

    public ProgressView(Context context) {
        super(context);
    }

    @Override
    protected void inflateBinding() {
        ButterKnife.bind(this, LayoutInflater.from(getContext())
                .inflate(R.layout.progress_view, this, true));

        //set progress drawable and listen for scroll to apply progress
        progressDrawable = new ProgressDrawable(getContext());
        layoutProgressView.setBackground(progressDrawable);
        ViewScrollUtils.addListener(layoutProgressView,
                new ViewScrollUtils.ScrollListener() {
                    @Override
                    public void onScroll(int scrollX, int scrollY) {
                        // Only the horizontal offset reaches the drawable; scrollY is not passed
                        // on.
                        progressDrawable.updateProgress(scrollX);
                    }
                });
    }

    public void setLabel(String label) {
        tvProgressLabel.setText(label);
    }

    /**
     * progressDrawable exists only after inflateBinding has run. Calling this earlier throws
     * NullPointerException.
     */
    public void setStartTime(DateTime startTime) {
        progressDrawable.setStartTime(startTime);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }
}
