// Stand-in for the desugar runtime's ThrowableExtension (a build tool's helper that is not served
// as a library): its callers only hand it caught exceptions to print.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
