/*
 * Shows a two-item share chooser for a picture URI and reports the picked item to the parent
 * fragment. newInstance or Factory.create store the URI and an optional label in the arguments.
 * onCreateDialog reads them back, builds the list and sends a tap to the parent's
 * ShareOptionListener with the item index and the parsed URI.
 */
package com.selrodor.live.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import com.selrodor.live.StringResources;

public final class ShareDialogFragment extends DialogFragment {
    public interface ShareOptionListener {
        /**
         * chosenOption is the list index: 0 for the first item, 1 for the generic share item.
         */
        void onShareOptionSelected(int chosenOption, Uri pictureUri);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // Creating the fragment without newInstance or the factory leaves no arguments, and it
        // fails here.
        if (arguments == null) {
            throw new IllegalStateException("Mandatory arguments were missed");
        }

        final Uri picture = Uri.parse(arguments.getString("arg:uri"));

        final Context context = requireContext();
        final ArrayAdapter<String> shareOptions = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
        // Bundle.getString falls back to the default label when the key is missing or holds null,
        // so a null shareTitle still shows text.
        shareOptions.add(arguments.getString("arg:share_text", context.getString(StringResources.selfie_cam_share_dialog_videoboard)));
        shareOptions.add(context.getString(StringResources.selfie_cam_share_dialog_share));

        return new AlertDialog.Builder(context)
                .setTitle(StringResources.selfie_cam_share_dialog_title)
                .setAdapter(shareOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener must be the parent fragment. When the dialog is shown from
                        // an activity the parent is null and this throws, and a parent that does
                        // not implement the interface fails the cast.
                        final ShareOptionListener shareOptionListener = (ShareOptionListener) getParentFragment();
                        if (shareOptionListener == null) {
                            throw new IllegalStateException("Parent fragment should implement OnShareOptionSelectionListener");
                        }
                        shareOptionListener.onShareOptionSelected(which, picture);
                    }
                })
                .create();
    }

    /**
     * Factory method
     * @param picture - URI of the picture to share
     */
    public static ShareDialogFragment newInstance(Uri picture, String shareTitle) {
        return FACTORY.create(picture, shareTitle);
    }

    public static final Factory FACTORY = new Factory();
    public static final class Factory {
        private Factory() {}

        public final ShareDialogFragment create(Uri picture, String shareTitle) {
            final ShareDialogFragment fragment = new ShareDialogFragment();
            final Bundle bundle = new Bundle(2);
            bundle.putString("arg:uri", picture.toString());
            bundle.putString("arg:share_text", shareTitle);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
