/*
 * Wraps a list of UserFormItem and a public listCount. The list-taking constructor sets only
 * items, so listCount stays 0 unless assigned.
 */
package com.selritia.oa_school.datamodel.userworkflow;

import java.util.List;

public class UserForm {
    public List<UserFormItem> items;
    public int listCount;

    public UserForm() {
    }

    public UserForm(List<UserFormItem> items) {
        super();
        this.items = items;
    }

    public List<UserFormItem> getItems() {
        return items;
    }

    public void setItems(List<UserFormItem> items) {
        this.items = items;
    }

}
