/*
 * Shows a title-less dialog with no buttons whose text is always the processing string; nothing
 * here dismisses it, so the code that shows it must dismiss it.
 */
package com.talletor.slideshowmaker.mnpphototovideo.converter_mnp.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public final class ProgressDialogFragment extends android.support.v4.app.DialogFragment {

    TextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // Window features must be requested before content is added, hence before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(com.talletor.slideshowmaker.mnpphototovideo.R.layout.progress_fragment, container);

        messageText = (TextView) view.findViewById(com.talletor.slideshowmaker.mnpphototovideo.R.id.message_text);
        messageText.setText(getString(com.talletor.slideshowmaker.mnpphototovideo.R.string.processing));
        return view;
    }
}
