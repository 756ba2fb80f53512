// Stand-in for Google Play services Tasks (small working replacement).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
