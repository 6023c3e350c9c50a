/*
 * Chooses one of two touch behaviours by type. For type 0, target is a WVAct, and pull-to-refresh
 * may start only while its WebView sits at the top. For any other type, target is a
 * DoubleTapDetector that is updated on each finger lift. Both cases return false, so the view
 * still handles every event itself.
 */
package app.handlers;

import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.binding.WebPageBinding;

import com.taltanor.ui.activity.WVAct;

import gestures.DoubleTapDetector;

public final class TouchListener implements View.OnTouchListener {
    public final int type;
    /**
     * Its runtime class must match type, because onTouch casts it and a mismatch throws
     * ClassCastException.
     */
    public final Object target;

    public TouchListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (type) {
            case 0: {
                WVAct activity = (WVAct) target;
                // getAction is compared rather than getActionMasked, so pointer events from a
                // second finger match none of these branches and change nothing.
                int action = motionEvent.getAction();
                Boolean canScrollUp = null;
                // On DOWN and MOVE, refresh is allowed only when the page cannot scroll further up.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            WebPageBinding binding = activity.binding;
                            if (binding != null) {
                                SwipeRefreshLayout swipeRefreshLayout = binding.swipeRefreshLayout;
                                if (swipeRefreshLayout != null) {
                                    View webView = binding.webView;
                                    if (webView != null) {
                                        // canScrollVertically(-1) is true while there is content
                                        // above the visible part, so refresh stays disabled until
                                        // the page reaches its top.
                                        canScrollUp = webView.canScrollVertically(-1);
                                    }
                                    swipeRefreshLayout.setEnabled(!canScrollUp);
                                }
                            }
                        }
                    } else {
                        WebPageBinding binding = activity.binding;
                        if (binding != null) {
                            SwipeRefreshLayout swipeRefreshLayout = binding.swipeRefreshLayout;
                            if (swipeRefreshLayout != null) {
                                // On UP the layout is re-enabled without any check, so the next
                                // gesture starts from an enabled state.
                                swipeRefreshLayout.setEnabled(true);
                            }
                        }
                    }
                } else {
                    WebPageBinding binding = activity.binding;
                    if (binding != null) {
                        SwipeRefreshLayout swipeRefreshLayout = binding.swipeRefreshLayout;
                        if (swipeRefreshLayout != null) {
                            View webView = binding.webView;
                            if (webView != null) {
                                canScrollUp = webView.canScrollVertically(-1);
                            }
                            swipeRefreshLayout.setEnabled(!canScrollUp);
                        }
                    }
                }
                return false;
            }
            default: {
                DoubleTapDetector doubleTapDetector = (DoubleTapDetector) target;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // A negative elapsed time, from a clock that moved back, is treated like a
                    // slow tap.
                    long elapsed = System.currentTimeMillis() - doubleTapDetector.lastTapTime;
                    // A tap more than 300 ms after the previous one disarms the detector first.
                    if (elapsed < 0L || elapsed > 300L) {
                        doubleTapDetector.armed = false;
                    }
                    // A slow tap reaches dispatchTap with armed false, and a quick one keeps the
                    // earlier state. For example, taps at 1000 and 1200 ms give 200 ms for the
                    // second tap, so it sees armed true.
                    doubleTapDetector.dispatchTap();
                    doubleTapDetector.armed = true;
                    doubleTapDetector.lastTapTime = System.currentTimeMillis();
                }
                return false;
            }
        }
    }
}
