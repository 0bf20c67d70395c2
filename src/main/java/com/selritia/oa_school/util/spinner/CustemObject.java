/*
 * Pairs a display name with an id; toString shows the name.
 */
package com.selritia.oa_school.util.spinner;

public class CustemObject{
    public String name = "";
    public int id = 0;

 
    // 重写该方法
    public String toString()
    {
        return name;
    }
    
}
