// Stand-in for Play In-App Review's ReviewManagerFactory (plain stand-in): a manager whose request
// succeeds later and whose flow completes (logged under "Review"), unless requestFails is set.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ReviewManagerFactory {
    /** Set by a test: the review request fails, as on a device without the Play Store. */
    public static boolean requestFails;

    public static ReviewManager create(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                TaskCompletionSource<ReviewInfo> done = new TaskCompletionSource<>();
                boolean fails = requestFails;
                main.post(() -> {
                    if (fails) done.setException(new IllegalStateException("Review service unavailable"));
                    else done.setResult(new ReviewInfo());
                });
                return done.getTask();
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                TaskCompletionSource<Void> done = new TaskCompletionSource<>();
                main.post(() -> {
                    Log.i("Review", "review flow shown for " + activity.getPackageName());
                    done.setResult(null);
                });
                return done.getTask();
            }
        };
    }
}
