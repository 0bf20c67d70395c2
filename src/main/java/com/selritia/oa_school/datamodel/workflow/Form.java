/*
 * Pairs a saved form id with its FormItem list; the public fields and the accessors read and write
 * the same values.
 */
package com.selritia.oa_school.datamodel.workflow;

import java.util.List;

public class Form{
    /**
     * 用户保存的formId
     */
    public int formId;

    public int listCount;
    /**
     * 表单填入信息
     */
    public List<FormItem> items;

    public Form(){
    }

    public Form(int id,List<FormItem> items){
        formId = id;
        // The list reference is stored as given, so later changes made by the caller show through
        // getItems.
        this.items = items;
    }

    public int getFormId() {
        return formId;
    }

    public List<FormItem> getItems() {
        return items;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public void setItems(List<FormItem> items) {
        this.items = items;
    }

}
