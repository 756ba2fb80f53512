// Stand-in for Google UMP's ConsentRequestParameters (consent service; plain stand-in).
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
