// Stand-in for Google Play services' Result (the outcome of an API call; plain stand-in). The
// project only passes it around as the type of a task, so it is a bare marker here.
package com.google.android.gms.common.api;

public interface Result {
}
