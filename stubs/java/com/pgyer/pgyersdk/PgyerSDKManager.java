// Stand-in for the Pgyer SDK (not served): Init only records its settings, and reportException
// writes the exception to the log instead of sending it to Pgyer's servers.
package com.pgyer.pgyersdk;

import android.content.Context;
import android.util.Log;

import com.pgyer.pgyersdk.pgyerenum.Features;

import java.util.EnumSet;
import java.util.Set;

public class PgyerSDKManager {

    private static final Set<Features> enabled = EnumSet.noneOf(Features.class);

    public static void reportException(Exception ex) {
        Log.e("PgyerSDK", "reportException", ex);
    }

    public static class Init {
        private Context context;
        private final Set<Features> features = EnumSet.noneOf(Features.class);

        public Init setContext(Context context) {
            this.context = context;
            return this;
        }

        public Init enable(Features feature) {
            features.add(feature);
            return this;
        }

        public void start() {
            if (context == null) {
                throw new IllegalStateException("PgyerSDKManager.Init needs a context");
            }
            enabled.addAll(features);
        }
    }
}
