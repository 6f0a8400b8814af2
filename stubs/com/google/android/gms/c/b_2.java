// Stand-in for Play services' Task: an already finished task, successful unless it holds an exception.
package com.google.android.gms.c;

import android.app.Activity;

public class b_2<T> {
    private final Exception exception;

    public b_2(Exception exception) {
        this.exception = exception;
    }

    /** isSuccessful */
    public boolean a() {
        return exception == null;
    }

    /** getException */
    public Exception b() {
        return exception;
    }

    /** addOnCompleteListener: the task is already complete, so the listener runs now. */
    public b_2<T> a(Activity activity, a_2<T> listener) {
        listener.a(this);
        return this;
    }
}
