// Stand-in for DBFlow 3's FlowConfig (com.raizlabs.android.dbflow.config): what FlowManager.init gets,
// the application's context.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

/**
 * Only the context is kept here, while DBFlow's FlowConfig also carries database configs and extra
 * DatabaseHolder classes.
 */
public class FlowConfig {

    private final Context context;

    private FlowConfig(Builder builder) {
        context = builder.context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }
}
