package com.selritia.oa_school.util.spinner;

/**
 * 下拉框适配器（印章界面只声明了它的字段，没有调用任何成员）
 */
public class ExampleAdapter {
}
