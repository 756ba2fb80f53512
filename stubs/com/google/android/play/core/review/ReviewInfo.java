// Stand-in for Play In-App Review's ReviewInfo (plain stand-in): the token a review request gives.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
