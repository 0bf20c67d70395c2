/*
 * Describes one field of a workflow form as a mutable bean: its server id, display type, label,
 * default value, candidate options, input limits and grid position. The full constructor fills the
 * descriptive fields in one call. formItemId, info, trueInfo, falseInfo, columnNumber and rowNumer
 * are left to their setters. Getters return stored values without checks.
 */
package com.selritia.oa_school.datamodel.workflow;

import java.util.HashMap;
import java.util.List;

public class FormItem{

    private long formItemId; // 当更新表单内容时，这个是传给服务器的关联字段，用于通过这个字段，修改当前的内容。
    /**
     * Initialised to "", so getInfo returns an empty string rather than null until something sets
     * it.
     */
    private String info = "";// 增加字段 用于记录电子印章控件的内容，以及选择人控件的制定人员id
    private String trueInfo = ""; //用于记录项目中“是否”项，是表单中的内容
    private String falseInfo = ""; //用于记录项目中“是否”项，否表单中的内容
    /**
     * Stays 0 when never set, since the constructor does not touch it.
     */
    private int columnNumber; //表示控件在表格（列表）中处于的第几列，从1开始，用于能够准确的显示概要列表
    private int rowNumer; //表示控件在表格（列表）中处于的第几行
    private String nameStr = ""; //转向界面时传回，当你这个字段时，用户方便求解数据

    private int number;//自定义id
    private int displayType;//表单类型
    private String name = "";//表单内容名称
    private String defaultValue = "";//表单默认值
    /**
     * Uses the raw HashMap type, so each option's keys and values are untyped and callers must
     * cast what they read.
     */
    private List<HashMap> addDate;//选择框，列表框和选择按钮中含有的的候选项,HashMap系统默认值
    private int inputType;//输出类型
    private int fieldLength;//字段长度
    /**
     * isRequired and isCheck are ints rather than booleans; their accepted values are not checked
     * here.
     */
    private int isRequired;//是否必填
    private int isCheck;//输入时是否考虑要
    private int maxLines;//文本域中控制最大行数
    /**
     * Nothing checks that minValue is at most maxValue; both are stored as given.
     */
    private int maxValue;//此值用于设置id=100或300的时候，最大选择项目数量
    private int minValue;//此值用于设置id=100或300的时候，最小选择项目数量

    public FormItem() {
    }

    /**
     * Field initialisers run before this body, so passing null for name, nameStr or defaultValue
     * replaces their "" default with null.
     */
    public FormItem(int number, int displayType, String name, String nameStr, String defaultValue,
                    List<HashMap> addDate, int inputType, int fieldLength, int isRequired,
                    int isCheck, int maxLines, int maxValue, int minValue) {
        this.number = number;
        this.displayType = displayType;
        this.name = name;
        this.nameStr = nameStr;
        this.defaultValue = defaultValue;
        // The list is stored by reference, not copied, so later edits by the caller change this
        // item's options too.
        this.addDate = addDate;
        this.inputType = inputType;
        this.fieldLength = fieldLength;
        this.isRequired = isRequired;
        this.isCheck = isCheck;
        this.maxLines = maxLines;
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    public long getFormItemId() {
        return formItemId;
    }

    public void setFormItemId(long formItemId) {
        this.formItemId = formItemId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTrueInfo() {
        return trueInfo;
    }

    public void setTrueInfo(String trueInfo) {
        this.trueInfo = trueInfo;
    }

    public String getFalseInfo() {
        return falseInfo;
    }

    public void setFalseInfo(String falseInfo) {
        this.falseInfo = falseInfo;
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    public int getRowNumer() {
        return rowNumer;
    }

    public void setRowNumer(int rowNumer) {
        this.rowNumer = rowNumer;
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

    public void setFieldLength(int fieldLength) {
        this.fieldLength = fieldLength;
    }

    public void setIsRequired(int isRequired) {
        this.isRequired = isRequired;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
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
     * Returns the stored list itself; changes made through it alter this item.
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

    public int getIsRequired() {
        return isRequired;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

}
