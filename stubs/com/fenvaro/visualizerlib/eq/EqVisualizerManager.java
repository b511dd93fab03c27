// Stand-in for the maker's visualizer library manager: no visualizer is drawn; it keeps the
// shown/hidden state and answers the hide callback at once so the host's panel flip runs.
package com.fenvaro.visualizerlib.eq;

import android.app.Activity;

public class EqVisualizerManager {
    public interface OnVisualizerListener {
        void lockCallBack();
    }

    public interface OnHideListener {
        void onHideCallBack();
    }

    private Activity activity;
    private OnVisualizerListener listener;
    private boolean shown;

    public EqVisualizerManager(Activity activity) {
        this(activity, true, 0);
    }

    public EqVisualizerManager(Activity activity, boolean show, int style) {
        this.activity = activity;
        this.shown = show;
    }

    public void setOnVisualizerListener(OnVisualizerListener listener) {
        this.listener = listener;
    }

    public void hideVisuzlizer() {
        shown = false;
    }

    public void hideVisuzlizer(OnHideListener onHide) {
        shown = false;
        if (onHide != null) {
            onHide.onHideCallBack();
        }
    }

    public void showVisualizer() {
        shown = activity != null;
    }

    public void setLockImg() {
    }

    public void onPause(boolean remove) {
        if (remove) {
            shown = false;
            listener = null;
            activity = null;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode) {
    }
}
