// Stand-in for Google UMP's FormError (consent service; plain stand-in).
package com.google.android.ump;

public class FormError {
}
