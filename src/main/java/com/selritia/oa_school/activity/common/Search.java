/*
 * Filters a list of row maps in place, keeping rows in which any value contains key as a
 * substring. Variable.list and Variable.listNum hold a copy of the largest list seen so far, so a
 * later search filters the full set again instead of the already narrowed rows.
 */
package com.selritia.oa_school.activity.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Search
{
    public Search()
    {
        // Constructing a Search also resets the shared attachment count.
        Variable.fileNum = 0;
    }
    
    public void searchAll(ArrayList<HashMap<String, String>> list, String key)
    {
        ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
        // A null list, a null key or an empty key returns with the list left unchanged.
        if ((list == null) || (key == null) || (key.equals("")))
            return;
        // A larger list is taken to be the full set and backed up; a smaller one is first restored
        // from the backup. Example: searching 30 rows stores 30; the result is 5 rows; the next
        // search restores the 30 before filtering.
        if (list.size() > Variable.listNum)
        {
            Variable.listNum = list.size();
            Variable.list = new ArrayList<HashMap<String, String>>(list);
        }
        else
        {
            list.clear();
            for (Iterator<HashMap<String, String>> backupIterator = Variable.list.iterator(); backupIterator.hasNext();)
            {
                HashMap<String, String> backupItem = (HashMap<String, String>) backupIterator.next();
                list.add(backupItem);
            }
        }
        for (Iterator<HashMap<String, String>> item = list.iterator(); item.hasNext();)
        {
            HashMap<String, String> entry = (HashMap<String, String>) item.next();
            for (Iterator<String> valueIterator = entry.values().iterator(); valueIterator.hasNext();)
            {
                String str = (String) valueIterator.next();
                if ((str == null) || ("" == null) || (str.indexOf(key) < 0))
                    continue;
                // The break stops a row from being added twice when several of its values match.
                tempList.add(entry);
                break;
            }
            
        }
        list.clear();
        for (Iterator<HashMap<String, String>> resultIterator = tempList.iterator(); resultIterator.hasNext();)
        {
            HashMap<String, String> entry = (HashMap<String, String>) resultIterator.next();
            list.add(entry);
        }
        tempList.clear();
    }
}
