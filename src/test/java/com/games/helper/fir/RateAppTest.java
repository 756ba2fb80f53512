/*
 * Checks both outcomes of showRateApp, chosen by ReviewManagerFactory.requestFails. A granted
 * review request runs the review flow: one log line under the tag Review and no activity started.
 * A failed request logs nothing there and starts a VIEW intent for the store page instead.
 */
package com.games.helper.fir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.games.helper.UnityHost;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RateAppTest {
    /**
     * rate sets the static switch on every call, so no test inherits another's setting, and it
     * runs UnityHost after showRateApp so the asynchronous request has answered before the caller
     * checks.
     */
    private static Activity rate(boolean requestFails) {
        Activity activity = UnityHost.start();
        ReviewManagerFactory.requestFails = requestFails;
        FIRHelper.getInstance().showRateApp();
        UnityHost.run(100);
        return activity;
    }

    @Test
    public void showRateAppRunsTheReviewFlow() {
        Activity activity = rate(false);
        assertEquals(1, ShadowLog.getLogsForTag("Review").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedReviewRequestOpensTheStorePage() {
        Intent started = shadowOf(rate(true)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.unity3d.player", started.getDataString());
        assertEquals(0, ShadowLog.getLogsForTag("Review").size());
    }
}
