/*
 * Names the two SharedPreferences files from which the activities read the stored user and course
 * values.
 */
package com.belratec.brainykids.Utils;

public class Helpers {
    // preference file names
    public static final String SHARED_PREF = "brainykids_user";
    public static final String SHARED_mycourse = "brainykids_mycourse";
}
