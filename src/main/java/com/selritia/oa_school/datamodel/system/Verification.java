/*
 * Pairs an int time with a code, both set by the constructor.
 */
package com.selritia.oa_school.datamodel.system;

public class Verification {
    public int time;
    public String code;
    public Verification(int time, String code) {
        this.time = time;
        this.code = code;
    }
}
