/*
 * Resolves dotted key paths such as "data.user.name" against a MyJsonObject. Each segment but the
 * last is descended into with asO, and the final segment is converted to a single object or a
 * list. A null object or an empty path yields null.
 */
package com.selritia.common.http;

import com.selritia.common.json.MyJsonObject;
import com.selritia.common.utils.StringUtil;

import java.util.List;

public class MyJsonObjectUtil {

    public static final String PATH_SEPARATER = ".";


    public static <TItem> TItem getItemByPath(MyJsonObject myJsonObject, String keyPath, Class<TItem> classT) {
        if (myJsonObject == null || StringUtil.isEmpty(keyPath)) {
            return null;
        }

        // A path with no dot is a plain key and is looked up directly.
        if (keyPath.indexOf(PATH_SEPARATER) == -1) {
            return myJsonObject.toObject(keyPath, classT);
        } else {
            String[] subkeys = StringUtil.split(keyPath, PATH_SEPARATER);

            if (!(subkeys == null || subkeys.length == 0)) {
                MyJsonObject temp = myJsonObject;
                // For "a.b.c": temp becomes asO("a"), then asO("b"), and the loop returns
                // toObject("c") on that last object.
                for (int i = 0; i < subkeys.length; i++) {
                    if (i == subkeys.length - 1) {
                        return temp.toObject(subkeys[i], classT);
                    } else {
                        temp = temp.asO(subkeys[i]);
                    }
                }
            }
        }
        return null;
    }


    /**
     * Same walk as getItemByPath, except that the final segment is converted with toList.
     */
    public static <TItem> List<TItem> getItemListByPath(MyJsonObject myJsonObject, String keyPath, Class<TItem> classT) {
        if (myJsonObject == null || StringUtil.isEmpty(keyPath)) {
            return null;
        }

        if (keyPath.indexOf(PATH_SEPARATER) == -1) {
            return myJsonObject.toList(keyPath, classT);
        } else {
            String[] subkeys = StringUtil.split(keyPath, PATH_SEPARATER);

            if (!(subkeys == null || subkeys.length == 0)) {
                MyJsonObject temp = myJsonObject;
                for (int i = 0; i < subkeys.length; i++) {
                    if (i == subkeys.length - 1) {
                        // The last segment is read as a list of classT from the nested object
                        // reached so far.
                        return temp.toList(subkeys[i], classT);
                    } else {
                        temp = temp.asO(subkeys[i]);
                    }
                }
            }
        }
        return null;
    }
}
