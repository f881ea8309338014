package com.belvalin.hs.healthcloud.patient.stat;

import com.belvalin.hs.healthcloud.common.util.PathConfig;

/**
 * The app's storage folders under the name used in the patient code; the paths are those of
 * PathConfig (IMAGE_DIR, imageDir).
 */
public class AppPaths extends PathConfig {
}
