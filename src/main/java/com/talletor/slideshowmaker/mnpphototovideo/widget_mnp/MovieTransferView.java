/*
 * Fills the shared MenuView row with ToolOptions, showing each one's icon and name. A tapped
 * option goes to the TransferCallback given to setTransferCallback. With no callback set, a tap
 * only moves the highlight.
 */
package com.talletor.slideshowmaker.mnpphototovideo.widget_mnp;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/** The editor's transition menu: a row of transition kinds; the picked one goes to the callback. */
public class MovieTransferView extends MenuView<ToolOption> {
    public interface TransferCallback {
        void onTransferSelected(ToolOption option);
    }

    private TransferCallback callback;

    public MovieTransferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemList(List<ToolOption> items) {
        setItems(items);
    }

    public void setTransferCallback(TransferCallback callback) {
        this.callback = callback;
    }

    @Override
    int iconOf(ToolOption item) {
        return item.icon;
    }

    @Override
    String nameOf(ToolOption item) {
        return item.name;
    }

    @Override
    void onPicked(ToolOption item) {
        // The null check covers taps that come before setTransferCallback has been called.
        if (callback != null) callback.onTransferSelected(item);
    }
}
