/*
 * Shows a title-less dialog with a message and an OK button that dismisses it. The message travels
 * in the fragment arguments under "message" and is read when the view is built. okVisible, set by
 * same-package code before the view is created, decides whether the OK button appears.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public final class MessageDialogFragment extends android.support.v4.app.DialogFragment {

    TextView messageText;
    Button okButton;
    /**
     * Read only in onCreateView, so changing it after the view exists has no effect; defaults to
     * true.
     */
    boolean okVisible;
    /**
     * The system re-creates a shown dialog (on rotation or restore) through this constructor; the
     * message stays in the arguments.
     */
    public MessageDialogFragment() {
        okVisible = true;
    }

    public MessageDialogFragment(String message) {
        // Chaining to this() makes okVisible start true before the message is stored under the key
        // onCreateView reads.
        this();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("message", message);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before
        // inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(com.talletor.slideshowmaker.mnpphototovideo.R.layout.message_fragment, container);

        messageText = (TextView) view.findViewById(com.talletor.slideshowmaker.mnpphototovideo.R.id.message_text);
        messageText.setText(getArguments().getString("message"));
        okButton = (Button) view.findViewById(com.talletor.slideshowmaker.mnpphototovideo.R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (!okVisible) {
            okButton.setVisibility(View.GONE);
        }
        return view;
    }
}
