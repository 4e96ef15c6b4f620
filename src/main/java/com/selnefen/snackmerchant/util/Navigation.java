/*
 * Tracks live activities in a static list, oldest first, and offers ways to finish them from the
 * top, return to the app's main activity or fetch one by position. The list changes only through
 * addActivity, removeActivity, finishAllActivities' clear and backMainActivity's removals, so it
 * is accurate only if each activity registers and unregisters itself. Request wraps an Intent and
 * stores Serializable extras in one nested Bundle under a fixed key. Result reads them back from
 * that same nested Bundle, so values put by Request are visible only through Result. Launching
 * goes through push, with or without a request code.
 */
package com.selnefen.snackmerchant.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selnefen.snackmerchant.MyApplication;
import com.selnefen.snackmerchant.main.AppBaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Navigation {
    /**
     * Blocks instantiation, even through reflection; every other member is static or a static
     * nested class.
     */
    private Navigation() {
        super();
        throw new RuntimeException("Use `new Navigation.Request()` to create a navigation.");
    }
    
    /**
     * True when any listed activity is an instance of the main activity class, subclasses
     * included, because the match uses isInstance.
     */
    public static boolean isMainActivityShow() {
        Class<? extends AppBaseActivity> clazz = MyApplication.getAppMainActivityClass();
        for (Activity activity : activities) {
            if (clazz.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }
    
    private static final String INTENT_SERIALIZABLE_KEY = "fx_intent_serializable";
    private static final String INTENT_BUNDLE_EXTRA_KEY = "fx_intent_bundle_extra";
    
    /**
     * Shared by all static methods; index 0 is the first added and the last index is the most
     * recently added.
     */
    private static final List<Activity> activities = new ArrayList<>();
    
    public static boolean addActivity(Activity activity) {
        return activities.add(activity);
    }
    
    public static boolean removeActivity(Activity activity) {
        return activities.remove(activity);
    }
    
    /**
     * Starts the main activity without animation, then finishes every listed activity.
     * startActivity returns before the new activity is created, so the new one is not among those
     * finished here. Returns the activity that was last in the list before the clear, or null when
     * the list was empty.
     */
    public static Context gotoMainActivity(Context context) {
        new Request(context, MyApplication.getAppMainActivityClass()).noAnimation().push();
        Activity activity = getLastActivity();
        finishAllActivities();
        return activity;
    }
    
    /**
     * Finishes up to count activities from the top. A finished activity stays listed until it is
     * destroyed, so the i-th pass takes the i-th activity from the top.
     */
    public static void finish(int count) {
        for (int i = 0; i < count; i++) {
            // Stops when the list is shorter than count: with 3 activities and count 5, indices 2,
            // 1 and 0 are finished and the loop ends at i = 3.
            if (Navigation.activities.size() <= i) {
                break;
            }
            Activity activity = Navigation.activities.get(Navigation.activities.size() - 1 - i);
            // Reaching an activity that is already finishing ends the whole loop, so nothing below
            // it is touched.
            if (activity.isFinishing()) {
                break;
            }
            // Only the last activity finished keeps its exit animation: with count 3, passes 0 and
            // 1 close with no transition and pass 2 animates.
            if (count - 1 > i) {
                activity.overridePendingTransition(0, 0);
            }
            activity.finish();
        }
    }
    
    public static void finishAllActivities() {
        for (Activity e : activities) {
            if (e.isFinishing()) {
                // An activity already finishing is passed over; the others are still finished.
                continue;
            }
            // With a single listed activity its normal close animation plays; with more, each one
            // closes without a transition.
            if (activities.size() > 1) {
                e.overridePendingTransition(0, 0);
            }
            e.finish();
        }
        // Empties the list at once, so getLastActivity and getFirstActivity return null even
        // before the finished activities are destroyed.
        activities.clear();
    }
    
    public static void backMainActivity() {
        // Iterates over a copy because the loop removes entries from the shared list.
        List<Activity> activities = new ArrayList<>(Navigation.activities);
        Class<? extends AppBaseActivity> mainActivityClass = MyApplication.getAppMainActivityClass();
        // Walks from the newest down and stops at the first main activity instance or at any
        // activity already finishing. With [Main, A, B], B and A are finished and removed and Main
        // stays; if no entry is a main activity, each one is finished unless an already finishing
        // one stops the walk first.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.isFinishing()) {
                break;
            }
            if (mainActivityClass.isInstance(activity)) {
                break;
            }
            activity.finish();
            Navigation.activities.remove(activity);
        }
    }
    
    /**
     * @param index 小于0相反取值
     */
    public static Activity getActivity(int index) {
        // Works on a copy so reversing leaves the shared list in its order.
        List<Activity> list = new ArrayList<>(activities);
        // A negative index counts from the end: for three activities, -1 maps to position 0 of the
        // reversed copy, the newest, and -3 to the oldest.
        if (index < 0) {
            Collections.reverse(list);
            index = -index - 1;
        }
        // Any out-of-range index, such as 3 or -4 for three activities, returns null rather than
        // throwing.
        try {
            return list.get(index);
        } catch (Exception e) {
            return null;
        }
    }
    
    public static Activity getLastActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
    
    public static Activity getFirstActivity() {
        return activities.isEmpty() ? null : activities.get(0);
    }
    
    public static Activity[] getActivities() {
        // Returns a snapshot array; later changes to the list do not show in it.
        return Navigation.activities.toArray(new Activity[]{});
    }
    
    /**
     * Builder for one launch: setters return this so calls chain, and push or push(int) ends the
     * chain. The Intent is kept as given, so changes made through getIntent affect the launch.
     */
    public static class Request {
        private final Context context;
        private Bundle bundle;
        private final Intent intent;
        
        public Intent getIntent() {
            return this.intent;
        }
        
        /**
         * Looks for the nested bundle first in the field, then on the intent under the bundle key,
         * and otherwise attaches a new one. Caching it in the field keeps later puts writing to
         * the same Bundle object.
         */
        private Bundle getBundle() {
            if (this.bundle == null) {
                this.bundle = intent.getBundleExtra(INTENT_BUNDLE_EXTRA_KEY);
            }
            if (this.bundle == null) {
                this.bundle = new Bundle();
                intent.putExtra(INTENT_BUNDLE_EXTRA_KEY, bundle);
            }
            return this.bundle;
        }
        
        public Request(Context context, Class<?> clazz) {
            this(context, new Intent(context, clazz));
        }
        
        public Request(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }
        
        public Request setIntentData(Uri uri) {
            this.intent.setData(uri);
            return this;
        }
        
        /**
         * Uses the fixed default key, which Result.getObject(T) reads.
         */
        public Request putSerializable(Serializable serializable) {
            return putSerializable(INTENT_SERIALIZABLE_KEY, serializable);
        }
        
        public Request putSerializable(String key, Serializable serializable) {
            getBundle().putSerializable(key, serializable);
            return this;
        }
        
        public Request noAnimation() {
            // setFlags replaces every flag already on the intent instead of adding this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            return this;
        }
        
        public void push() {
            context.startActivity(intent);
        }
        
        /**
         * Only an Activity can start for a result; any other Context type throws at once instead
         * of launching.
         */
        public void push(int requestCode) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                throw new RuntimeException("context is not a subclass form Activity");
            }
        }
        
    }
    
    /**
     * Reads extras written by Request, from an activity's launch intent or from a result intent.
     */
    public static class Result {
        private final Intent intent;
        
        public Result(Activity activity) {
            this.intent = activity.getIntent();
        }
        
        public Result(Intent intent) {
            this.intent = intent;
        }
        
        public <T extends Serializable> T getObject(T defaultValue) {
            return getObjectSerializable(getSerializable(), defaultValue);
        }
        
        public Serializable getObject(String key) {
            return getObjectSerializable(getSerializable(key), null);
        }
        
        public <T extends Serializable> T getObject(String key, T defaultValue) {
            return getObjectSerializable(getSerializable(key), defaultValue);
        }
        
        public String getString(String key) {
            return this.getString(key, null);
        }
        
        public String getString(String key, String defaultValue) {
            return getObjectSerializable(getSerializable(key), defaultValue);
        }
        
        public Integer getInteger(String key, Integer defaultValue) {
            return getObjectSerializable(getSerializable(key), defaultValue);
        }
        
        /**
         * Returns defaultValue when nothing is stored. With a null default the value is cast
         * without any check here; with a non-null default the classes must be exactly equal, so
         * getInteger("k", 0) on a stored Long 5L returns 0.
         */
        @SuppressWarnings({"unchecked"})
        private <T extends Serializable> T getObjectSerializable(Serializable serializable, T defaultValue) {
            if (serializable == null) {
                return defaultValue;
            }
            if (defaultValue == null) {
                return (T) serializable;
            } else {
                if (!defaultValue.getClass().equals(serializable.getClass())) {
                    return defaultValue;
                }
                return (T) serializable;
            }
        }
        
        private Serializable getSerializable() {
            return getSerializable(INTENT_SERIALIZABLE_KEY);
        }
        
        public Serializable getSerializable(String key) {
            // Returns null when the intent carries no nested bundle, for example an intent not
            // built through Request.
            final Bundle bundle = intent.getBundleExtra(INTENT_BUNDLE_EXTRA_KEY);
            if (bundle == null) {
                return null;
            }
            return bundle.getSerializable(key);
        }
        
    }
}
