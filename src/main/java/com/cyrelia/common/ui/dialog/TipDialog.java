/*
 * Shows a two-button question as a DialogFragment. The four texts travel in the fragment arguments
 * and are written into the sq_tip_dialog layout. The button listener is held as a field and
 * receives the fragment, so it can dismiss it.
 */
package com.cyrelia.common.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sq.sdk.tool.util.SqResUtil;

/**
 * A question with cancel and sure buttons; each button calls the listener, which dismisses.
 * Not cancelable, so one of the two is always called.
 */
public class TipDialog extends DialogFragment {
    /**
     * KEYS and VIEWS are parallel: the text stored under KEYS[i] goes into the view named
     * VIEWS[i], so both arrays must keep the same length and order.
     */
    private static final String[] KEYS = {"title", "text", "cancel", "sure"};
    private static final String[] VIEWS = {"sq_tip_title", "sq_tip_text", "sq_tip_cancel", "sq_tip_sure"};

    private TipButtonListener mListener;

    /** The context must be a FragmentActivity. */
    public static void showTipDialog(Context context, String title, String text, String cancel, String sure,
                                     TipButtonListener listener) {
        TipDialog dialog = new TipDialog();
        Bundle args = new Bundle();
        // values lines up with KEYS in the same order: title, text, cancel, sure.
        String[] values = {title, text, cancel, sure};
        for (int i = 0; i < KEYS.length; i++) {
            args.putString(KEYS[i], values[i]);
        }
        dialog.setArguments(args);
        dialog.mListener = listener;
        // Set before the transaction, so back or an outside touch cannot dismiss the dialog.
        dialog.setCancelable(false);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(dialog, TipDialog.class.getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        View root = inflater.inflate(SqResUtil.getLayoutId("sq_tip_dialog", context), container, false);
        // Each label is looked up by resource name at run time; a null argument leaves that
        // TextView empty.
        for (int i = 0; i < KEYS.length; i++) {
            ((TextView) root.findViewById(SqResUtil.getViewId(VIEWS[i], context)))
                    .setText(requireArguments().getString(KEYS[i]));
        }
        root.findViewById(SqResUtil.getViewId("sq_tip_cancel", context)).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancel(this);
            }
        });
        root.findViewById(SqResUtil.getViewId("sq_tip_sure", context)).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSureButtonClick(this);
            }
        });
        return root;
    }

    public interface TipButtonListener {
        void onSureButtonClick(DialogFragment fragment);

        void onCancel(DialogFragment fragment);
    }
}
