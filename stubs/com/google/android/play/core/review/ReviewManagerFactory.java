// Stand-in for Play In-App Review's ReviewManagerFactory (plain stand-in): a manager whose request
// succeeds later and whose flow completes (logged under "Review"), unless requestFails is set.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManagerFactory {
    /** Set by a test: the review request fails, as on a device without the Play Store. */
    public static boolean requestFails;

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                boolean fails = requestFails;
                return Tasks.call(() -> {
                    if (fails) throw new IllegalStateException("Review service unavailable");
                    return new ReviewInfo();
                });
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return Tasks.call(() -> {
                    // This only logs. The real flow may show a review dialog over the activity.
                    Log.i("Review", "review flow shown for " + activity.getPackageName());
                    return null;
                });
            }
        };
    }
}
