/*
 * Serializable department record: its own id, a preDepartmentId, name, encoding, and the id and
 * name of its unit. Fields are only read and written through accessors, and the ints are 0 when
 * never set.
 */
package com.selritia.oa_school.datamodel.user;

import java.io.Serializable;

public class Department implements Serializable {

    private static final long serialVersionUID = 1L;
    private int departmentId;
    /**
     * A plain int with no link to any Department object. It is 0 when never set, and nothing here
     * checks it against departmentId.
     */
    private int preDepartmentId;
    private String departmentName;
    private String departmentEncoding;

    /**
     * unitName is stored beside unitId and is not looked up from it, so callers must keep the pair
     * consistent.
     */
    private int unitId;
    private String unitName;

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public int getPreDepartmentId() {
        return preDepartmentId;
    }

    public void setPreDepartmentId(int preDepartmentId) {
        this.preDepartmentId = preDepartmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDepartmentEncoding() {
        return departmentEncoding;
    }

    public void setDepartmentEncoding(String departmentEncoding) {
        this.departmentEncoding = departmentEncoding;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

}
