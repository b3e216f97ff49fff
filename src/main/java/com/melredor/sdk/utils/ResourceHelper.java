/*
 * Resolves resources from dotted keys of the form R.type.name, either through the Resources
 * identifier lookup or by reflecting over the app's generated R class. Keys that do not split into
 * exactly three parts give 0 or an empty array; only getIdentifier accepts a null key.
 */
package com.melredor.sdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {

    /**
     * 获取资源 id
     *
     * @param activity 环境
     * @param key      id
     * @return 资源
     */
    public static int getIdentifier(Context activity, String key) {
        int resource = 0;
        if (key == null) {
            return resource;
        }
        // The limit of 3 keeps further dots inside the name, so "R.string.a.b" gives type "string"
        // and name "a.b".
        String[] split = key.split("\\.", 3);
        if (split.length == 3) { // 3说明是 R.类型.名称 这种形式的 id
            // 三个参数分别为 R.xxx 后接的属性，R 中内部类的别名,包名
            resource = activity.getResources().getIdentifier(split[2], split[1], activity.getPackageName());
        }
        return resource;
    }

    public static int[] getResouceArray(Context activity, String key) {
        int[] value = new int[0];
        String[] split = key.split("\\.", 3);
        if (split.length == 3) {
            Object resourceValue = getResourceValue(activity, split[2], split[1]);
            if (resourceValue == null) {
                value = new int[0];
            } else {
                // The cast expects the named field to hold an int array; a field of another type
                // throws ClassCastException.
                value = (int[]) resourceValue;
            }
        }
        return value;
    }

    public static int getResource(Context activity, String key) {
        int value = 0;
        String[] split = key.split("\\.", 3);
        if (split.length == 3) {
            Object resourceValue = getResourceValue(activity, split[2], split[1]);
            if (resourceValue != null) {
                value = (Integer) resourceValue;
            }
        }
        return value;
    }



    public static Object getResourceValue(Context activity, String resouceName, String resouceType) {
        // Finds R by the package name and matches the nested class by simple name, then returns
        // the first field with the requested name; a missing class or field, or any reflection
        // error, gives null.
        String classPath = activity.getPackageName() + ".R";
        try {
            // 获得 R
            Class<?> clazz = Class.forName(classPath);
            // 获取 R 中所有的内部类
            Class<?>[] classes = clazz.getClasses();
            for (Class<?> aClass : classes) {
                if (aClass.getSimpleName().equals(resouceType)) {
                    Field[] fields = aClass.getFields();
                    for (Field field : fields) {
                        if (field.getName().equals(resouceName)) {
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
