/*
 * Holds a custom permission name as a string constant for code references.
 */
package com.selritia.oa_school;

public final class Manifest {
    
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.selritia.oa_school.permission.JPUSH_MESSAGE";
    }
}
