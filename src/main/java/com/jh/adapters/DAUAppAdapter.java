package com.jh.adapters;

import android.content.Context;

/**
 * A platform's one-time start with the app (the "app" list of the adapter classes), before any
 * of its ads is asked for.
 */
public abstract class DAUAppAdapter {
    /**
     * Called once per platform at app start, with no zone or listener.
     */
    public abstract void initApp(Context ctx);
}
