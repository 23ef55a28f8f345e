/*
 * The builder passes the session, message and listener to the private constructor, and Send,
 * Cancel and back each report to the listener through complete.
 */
package com.appota.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appota.facebook.FacebookException;
import com.appota.facebook.FacebookOperationCanceledException;
import com.appota.facebook.Session;

/**
 * Stand-in for the Facebook SDK's WebDialog; no web page is loaded. It shows the params' "message"
 * with a Send button (id android.R.id.button1) and a Cancel button (android.R.id.button2). Send
 * completes with a Bundle holding a new "request" id, or with a FacebookException when the session
 * is not open; Cancel, back and any other cancel complete with a FacebookOperationCanceledException.
 */
public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener listener;

    private WebDialog(Context context, final Session session, String message, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setText(message);
        root.addView(text);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.RIGHT);
        Button cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button send = new Button(context);
        send.setId(android.R.id.button1);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isOpened()) {
                    Bundle values = new Bundle();
                    // The id is the current time in milliseconds, whereas the Facebook SDK returns
                    // the request id issued by Facebook's server.
                    values.putString("request", String.valueOf(System.currentTimeMillis()));
                    complete(values, null);
                } else {
                    complete(null, new FacebookException("Session is not open"));
                }
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(send);
        root.addView(buttons);
        setContentView(root);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException("User canceled request"));
            }
        });
    }

    private void complete(Bundle values, FacebookException error) {
        if (listener != null) {
            listener.onComplete(values, error);
        }
    }

    public static class BuilderBase<CONCRETE extends BuilderBase<?>> {

        private final Context context;
        private final Session session;
        private final Bundle params;
        private OnCompleteListener listener;

        protected BuilderBase(Context context, Session session, Bundle params) {
            this.context = context;
            this.session = session;
            this.params = params;
        }

        @SuppressWarnings("unchecked")
        public CONCRETE setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return (CONCRETE) this;
        }

        public WebDialog build() {
            // Only "message" is read here, whereas the Facebook SDK passes every param on to its
            // dialog page.
            return new WebDialog(context, session, params.getString("message"), listener);
        }
    }

    /**
     * Builds the app-requests dialog (invite friends).
     */
    public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters);
        }
    }
}
