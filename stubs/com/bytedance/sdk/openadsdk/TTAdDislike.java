// Stand-in for the ad SDK: the "not interested" dialog of an ad, a list of its filter words.
package com.bytedance.sdk.openadsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import java.util.List;

public class TTAdDislike {
    private final Dialog dialog;
    private DislikeInteractionCallback callback;

    TTAdDislike(Context context, List<FilterWord> words) {
        final String[] names = new String[words.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = words.get(i).getName();
        }
        dialog = new AlertDialog.Builder(context).setItems(names, (d, which) -> {
            if (callback != null) {
                callback.onSelected(which, names[which]);
            }
        }).create();
        listenForCancel();
    }

    /** The game's own dialog: only its cancellation is reported. */
    TTAdDislike(TTDislikeDialogAbstract custom) {
        dialog = custom;
        listenForCancel();
    }

    private void listenForCancel() {
        dialog.setOnCancelListener(d -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
    }

    public void showDislikeDialog() {
        dialog.show();
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
