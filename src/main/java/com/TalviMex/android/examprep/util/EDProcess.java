/*
 * Declares four static native methods whose bodies come from the "native-lib" library loaded in
 * the static block; the second load attempt runs only when the first throws UnsatisfiedLinkError.
 */
package com.TalviMex.android.examprep.util;

public enum EDProcess {
    INSTANCE;

    public static native String encVal(String encValue);
    public static native String encKey(String key);
    public static native String decVal(String encValue);
    public static native boolean decKey(String key1, String key2,String key3);

    static {
        try {
            System.loadLibrary("native-lib");
        }
        catch (UnsatisfiedLinkError error) {
            System.loadLibrary("native-lib");
        }
    }

}
