package com.appota.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the Facebook SDK's Session. No sign-in screen or network is involved: opening a
 * session moves it to OPENED at once, and the status callback is then posted to the main thread.
 */
public class Session {

    private static Session activeSession;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * The request to open a session for reading, and the callback told of the new state.
     */
    public static final class OpenRequest {

        private StatusCallback callback;

        /**
         * The fragment would receive a sign-in screen's result; the stand-in shows none.
         */
        public OpenRequest(Fragment fragment) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens the active session, first making a new active one if there is none or it is closed.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = activeSession;
        if (session == null || session.isClosed()) {
            session = new Session(activity);
            setActiveSession(session);
        }
        session.open(callback);
        return session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public void openForRead(OpenRequest request) {
        open(request.callback);
    }

    /**
     * Returns whether the result belonged to this session's sign-in screen; the stand-in starts
     * none, so never.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void open(final StatusCallback callback) {
        state = SessionState.OPENED;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, state, null);
                }
            });
        }
    }
}
