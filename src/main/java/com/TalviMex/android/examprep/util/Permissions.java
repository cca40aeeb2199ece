/*
 * Collects six Android manifest permission names as constants, so callers can refer to them
 * through this interface rather than through the Manifest class.
 */
package com.TalviMex.android.examprep.util;

import android.Manifest;

public interface Permissions {
    String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    String CAMERA = Manifest.permission.CAMERA;
    String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
}
