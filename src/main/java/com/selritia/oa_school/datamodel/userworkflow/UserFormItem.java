/*
 * Serializable description of one form field: its display and input types, names and parent names,
 * check type, default value, option rows, length and line limits, min and max values, allowed and
 * rejected types, and attachment settings. The long constructor fills most fields in one call,
 * while the no-arg constructor plus setters builds the same object step by step. Values are only
 * stored. Nothing here validates input against fieldLength, maxLines or the min and max strings.
 */
package com.selritia.oa_school.datamodel.userworkflow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class UserFormItem implements Serializable {

    /**
     * Never set by the long constructor, so it stays 0 until setFormItemId is called.
     */
    private long formItemId;
    private int number;
    private int displayType;
    private String name = "";
    private String nameStr = "";
    private String fatherName = "";
    private String fatherNameStr = "";
    private int checkType = 0;
    private String defaultValue = "";
    /**
     * Raw HashMap elements carry no key or value types, so entries come back as Object. The list
     * is null until set.
     */
    private List<HashMap> addDate;
    /**
     * The only field with a non-zero default: a new item has inputType 2 unless the long
     * constructor or setInputType changes it.
     */
    private int inputType = 2;
    private int fieldLength = 0;
    private int maxLines = 0;
    /**
     * Limits are kept as strings. Nothing here parses or compares them, so callers convert them to
     * whatever type a field needs.
     */
    private String maxValue = "";
    private String minValue = "";
    private int flag = 0;
    private String allowType = "";
    private String rejectType = "";
    /**
     * attachmentType and miniOption are outside the long constructor and start at 0.
     */
    private int attachmentType = 0;
    private int miniOption = 0;

    /**
     * Leaves every field at its declared default: empty strings, 0 for ints except inputType 2,
     * and null for addDate.
     */
    public UserFormItem() {
    }

    /**
     * Assigns 17 of the 20 fields in parameter order, and formItemId, attachmentType and
     * miniOption keep their defaults. Passing null for a string replaces its empty default with
     * null. For example, new UserFormItem(1, 0, "a", ...) gives number 1, displayType 0 and name
     * "a", with miniOption still 0.
     */
    public UserFormItem(int number, int displayType, String name, String nameStr, String fatherName,
                        String fatherNameStr, int checkType, String defaultValue, List<HashMap> addDate, int inputType,
                        int fieldLength, int maxLines, String maxValue, String minValue, int flag, String allowType,
                        String rejectType) {
        super();

        this.number = number;
        this.displayType = displayType;
        this.name = name;
        this.nameStr = nameStr;
        this.fatherName = fatherName;
        this.fatherNameStr = fatherNameStr;
        this.checkType = checkType;
        this.defaultValue = defaultValue;
        this.addDate = addDate;
        this.inputType = inputType;
        this.fieldLength = fieldLength;
        this.maxLines = maxLines;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.flag = flag;
        this.allowType = allowType;
        this.rejectType = rejectType;
    }

    public String getAllowType() {
        return allowType;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setAllowType(String allowType) {
        this.allowType = allowType;
    }

    public String getRejectType() {
        return rejectType;
    }

    public void setRejectType(String rejectType) {
        this.rejectType = rejectType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getFatherNameStr() {
        return fatherNameStr;
    }

    public void setFatherNameStr(String fatherNameStr) {
        this.fatherNameStr = fatherNameStr;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public String getNameStr() {
        return nameStr;
    }

    public void setNameStr(String nameStr) {
        this.nameStr = nameStr;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddDate(List<HashMap> addDate) {
        this.addDate = addDate;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getMiniOption() {
        return miniOption;
    }

    public void setMiniOption(int miniOption) {
        this.miniOption = miniOption;
    }

    public void setFieldLength(int fieldLength) {
        this.fieldLength = fieldLength;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public int getNumber() {
        return number;
    }

    public int getDisplayType() {
        return displayType;
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Returns the stored list reference, not a copy, so edits by the caller change this item.
     */
    public List<HashMap> getAddDate() {
        return addDate;
    }

    public int getInputType() {
        return inputType;
    }

    public int getFieldLength() {
        return fieldLength;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public long getFormItemId() {
        return formItemId;
    }

    public void setFormItemId(long formItemId) {
        this.formItemId = formItemId;
    }

    /**
     * Lists all 20 fields in declaration order. addDate prints through the list's own toString, or
     * as null when unset.
     */
    @Override
    public String toString() {
        return "UserFormItem [formItemId=" + formItemId + ", number=" + number + ", displayType=" + displayType
                + ", name=" + name + ", nameStr=" + nameStr + ", fatherName=" + fatherName + ", fatherNameStr="
                + fatherNameStr + ", checkType=" + checkType + ", defaultValue=" + defaultValue + ", addDate="
                + addDate + ", inputType=" + inputType + ", fieldLength=" + fieldLength + ", maxLines=" + maxLines
                + ", maxValue=" + maxValue + ", minValue=" + minValue + ", flag=" + flag + ", allowType=" + allowType
                + ", rejectType=" + rejectType + ", attachmentType=" + attachmentType + ", miniOption=" + miniOption
                + "]";
    }

}
