// Stand-in for material-dialogs: MaterialDialog and its Builder, built on a platform android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

/**
 * Wraps a real AlertDialog (shown dialogs are found with ShadowAlertDialog.getLatestAlertDialog()
 * under Robolectric). The positive button calls the ButtonCallback and the SingleButtonCallback;
 * the negative button only closes the dialog. Picking an item of items() calls the ListCallback
 * with its position.
 */
public class MaterialDialog {

    public abstract static class ButtonCallback {
        /** Called by the positive button. */
        public abstract void onPositive(MaterialDialog dialog);
    }

    public interface SingleButtonCallback {
        /** Called by the positive button with DialogAction.POSITIVE. */
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private final AlertDialog dialog;
    private final View customView;
    private final Context context;
    private final int positiveColorRes;
    private final int negativeColorRes;

    private MaterialDialog(final Builder builder) {
        context = builder.context;
        customView = builder.customView;
        positiveColorRes = builder.positiveColorRes;
        negativeColorRes = builder.negativeColorRes;

        AlertDialog.Builder platform = new AlertDialog.Builder(context);
        if (builder.title != null) platform.setTitle(builder.title);
        if (builder.content != null) platform.setMessage(builder.content);
        if (customView != null) platform.setView(customView);
        if (builder.adapter != null) {
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(builder.layoutManager != null
                    ? builder.layoutManager : new LinearLayoutManager(context));
            list.setAdapter(builder.adapter);
            platform.setView(list);
        }
        if (builder.items != null) {
            final CharSequence[] items = builder.items;
            platform.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (builder.listCallback == null) return;
                    ListView listView = dialog.getListView();
                    View itemView = listView == null ? null
                            : listView.getChildAt(which - listView.getFirstVisiblePosition());
                    builder.listCallback.onSelection(MaterialDialog.this, itemView, which, items[which]);
                }
            });
        }
        if (builder.positiveText != null) {
            platform.setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (builder.buttonCallback != null) builder.buttonCallback.onPositive(MaterialDialog.this);
                    if (builder.singleButtonCallback != null) {
                        builder.singleButtonCallback.onClick(MaterialDialog.this, DialogAction.POSITIVE);
                    }
                }
            });
        }
        if (builder.negativeText != null) platform.setNegativeButton(builder.negativeText, null);
        dialog = platform.create();
    }

    /** The custom view given to Builder.customView(int, boolean), or null. */
    public View getCustomView() {
        return customView;
    }

    public void show() {
        dialog.show();
        if (positiveColorRes != 0 && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, positiveColorRes));
        }
        if (negativeColorRes != 0 && dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, negativeColorRes));
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private View customView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private int positiveColorRes;
        private int negativeColorRes;
        private CharSequence[] items;
        private ListCallback listCallback;
        private RecyclerView.Adapter<?> adapter;
        private RecyclerView.LayoutManager layoutManager;
        private ButtonCallback buttonCallback;
        private SingleButtonCallback singleButtonCallback;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title. */
        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Title from a string resource. */
        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        /** Message text. */
        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Custom view inflated from a layout (returned by getCustomView()); callers pass false, no scroll wrapper is added. */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customView = LayoutInflater.from(context).inflate(layoutRes, null);
            return this;
        }

        /** Positive button text. */
        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        /** Negative button text. */
        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        /** Positive button text colour, a colour resource. */
        public Builder positiveColorRes(int colorRes) {
            this.positiveColorRes = colorRes;
            return this;
        }

        /** Negative button text colour, a colour resource. */
        public Builder negativeColorRes(int colorRes) {
            this.negativeColorRes = colorRes;
            return this;
        }

        public Builder items(CharSequence[] items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        /** Shows the adapter's rows as the dialog's list; a null layout manager means a vertical list. */
        public Builder adapter(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.buttonCallback = callback;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.singleButtonCallback = callback;
            return this;
        }

        /** Builds the dialog without showing it. */
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /** Builds and shows the dialog. */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
