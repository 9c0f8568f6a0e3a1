/*
 * Finds and uses methods and fields through reflection. The search covers the given class and then
 * each superclass up to, but not including, Object. Access checks are overridden so private
 * members work. getDeclaredMethod and getDeclaredField do the lookup, and invokeMethod,
 * setFieldValue and getFieldValue build on them. setFieldValueForList repeats the walk itself so
 * it can write every same-named field in the chain. Failures are logged and turned into null or
 * no-op results instead of exceptions.
 */
package com.zz.sdk.framework.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具
 * NOTE:
 * 必须同时满足两个要求，反射才有效:目标类要存在、get/set方法要存在
 */
public class ReflectionUtils {
    
    /**
     * 获取java.lang.reflect.Method对象，找不到不抛异常，捕获掉
     * 自己递归遍历supper类,包含所有访问修饰符的方法
     * @param obj 类实例或Class
     * @param methodName 方法
     * @param parameterTypes 参数Class[]类型
     * @return 返回null时表示访问失败
     */
    public static Method getDeclaredMethod(Object obj, String methodName,
            Class<?>... parameterTypes) {
        try {
            Class<?> clazz = null;
            // Passing a Class searches that class itself; for example, String.class searches
            // String, not Class. Any other object searches its runtime class. A null obj throws
            // here, is caught below, and yields null.
            if (obj instanceof Class) {
                clazz = (Class<?>) obj;
            } else {
                clazz = obj.getClass();
            }
            
            // 自己递归遍历supper类,包含所有访问修饰符的方法
            while (clazz != Object.class) { // 中间类不关心
                
                // Lookup needs an exact parameter-type match. The most derived declaration wins,
                // and methods declared only by Object are never found.
                try {
                    Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
                    return method;
                    
                } catch (Throwable e) {
                }
                
                clazz = clazz.getSuperclass();
            }
            
        } catch (Throwable e) {
            LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>通过类对象[" + obj + "" + methodName + "", e);
        }
        
        return null;
    }
    
    /**
     * 反射调用非final方法
     * @param obj 反射方法所属对象，super类的method同样可以反射调用
     * @param methodName 方法名
     * @param parameterTypes 方法参数类型
     * @param parameters 方法参数
     * @return 返回方法调用返回值
     */
    public static Object invokeMethod(Object obj, String methodName, Class<?>[] parameterTypes,
            Object[] parameters) {
        
        // 取得Method对象;不管是private ,public或者是其他都可以
        Method method = getDeclaredMethod(obj, methodName, parameterTypes);
        
        if (method != null) {
            try {
                // setAccessible lifts private and protected restrictions. When obj is a Class it
                // is also the receiver, so only static methods can be invoked that way; an
                // instance method throws and yields null. A null return also covers void methods
                // and methods that returned null. Exceptions thrown by the target are caught and
                // logged.
                method.setAccessible(true);
                
                // 最终要的步骤;
                return method.invoke(obj, parameters);
                
            } catch (Throwable e) {
                LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>通过类对象[" + obj + ""
                        + methodName + "" + parameterTypes + ""
                        + parameters + "].", e);
            }
        }
        
        return null;
    }
    
    /**
     * 获取java.lang.Field对象，并且不抛异常
     * 自己递归遍历supper类,可以反射到所有访问修饰符对应的field
     * @param obj 是实例或类
     * @param propertyName 变量名
     * @return 返回null时表示访问失败
     */
    public static Field getDeclaredField(Object obj, String propertyName) {
        try {
            Class<?> clazz = null;
            // Unlike getDeclaredMethod, a null obj returns null without reaching the catch.
            if (obj != null) {
                if (obj instanceof Class) {
                    clazz = (Class<?>) obj;
                } else {
                    clazz = obj.getClass();
                }
            }
            
            if (clazz != null) {
                // 自己递归遍历supper类,可以反射到访问修饰符对应的field
                while (clazz != Object.class) { // 中间类不关心
                    
                    // The first class in the chain that declares the name wins, so a subclass
                    // field hides a same-named superclass field.
                    try {
                        Field field = clazz.getDeclaredField(propertyName);
                        return field;
                        
                    } catch (Throwable e) {
                    }
                    
                    clazz = clazz.getSuperclass();
                }
            }
        } catch (Throwable e) {
            LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>通过类对象[" + obj + ""
                    + propertyName + "", e);
        }
        
        return null;
    }
    
    /**
     * super和子类重名参数的获取，可以直接传cls.superclass()
     * @param obj 变量所属对象，super类的变量同样可以反射设置
     * @param propertyName 变量名
     * @param value 变量值
     */
    public static void setFieldValue(Object obj, String propertyName, Object value) {
        
        // 最终要的步骤;通过cls得到想要操作的变量
        Field field = getDeclaredField(obj, propertyName);
        
        if (field != null) {
            try {
                
                // 开启同样可以修改private
                field.setAccessible(true);
                // obj is both the lookup source and the receiver, so for a Class only static
                // fields can be set this way. A value of the wrong type makes set throw, which is
                // logged and otherwise ignored.
                field.set(obj, value); // 向对象的变量赋值,无返回值
            } catch (Throwable e) {
                LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>通过类对象[" + obj + ""
                        + propertyName + "" + value + "", e);
            }
        }
    }
    
    /**
     * 用于反射非final变量的修改，且super父类和子类有重名变量的修改
     * @param obj 是实例或类
     * @param propertyName 变量名
     * @param value 变量值
     */
    public static void setFieldValueForList(Object obj, String propertyName, Object value) {
        try {
            Class<?> clazz = null;
            if (obj != null) {
                if (obj instanceof Class) {
                    clazz = (Class<?>) obj;
                } else {
                    clazz = obj.getClass();
                }
            }
            
            if (clazz != null) {
                // 自己递归遍历supper类,可以设置所有访问修饰符对应的field
                while (clazz != Object.class) { // 中间类不关心
                    
                    // Unlike setFieldValue, the walk continues after a successful set, so every
                    // class in the chain that declares propertyName gets the value. For example,
                    // if Child and Parent both declare items, both are written. Levels without the
                    // field throw NoSuchFieldException, which the empty catch skips.
                    try {
                        Field field = clazz.getDeclaredField(propertyName);
                        if (field != null) {
                            
                            try {
                                field.setAccessible(true); // 开启同样可以修改private
                                field.set(obj, value); // 向对象的变量赋值,无返回值
                                
                            } catch (Throwable e) {
                                // A failure at one level is logged and the walk still moves on to
                                // the superclass.
                                LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>通过类对象[" + obj
                                        + "" + propertyName + "" + value
                                        + "", e);
                            }
                            
                        } else {
                            break; // 表示field为null防止死循环
                        }
                        
                    } catch (Throwable e) {
                    }
                    
                    clazz = clazz.getSuperclass();
                }
            }
        } catch (Throwable e) {
            LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>通过类对象[" + obj + ""
                    + propertyName + "", e);
        }
    }
    
    /**
     * 反射调用变量(能到所有修饰符的field)，找不到时不异常
     * @param obj 变量所属对象，super类的变量同样可以反射获取
     * @param propertyName 变量名
     * @return 返回Object，可强转
     */
    public static Object getFieldValue(Object obj, String propertyName) {
        
        Object ret = null;
        
        // 最终要的步骤;通过cls得到想要操作的变量
        Field field = getDeclaredField(obj, propertyName);
        
        if (field != null) {
            try {
                field.setAccessible(true); // 开启同样可以操作private
                // Primitive values come back boxed, for example an int field as Integer. Null is
                // returned both for a null value and for any lookup or access failure.
                ret = field.get(obj); // 获取对象的变量值
                
            } catch (Throwable e) {
                LogUtils.e(LogUtils.LOG_TAG_UTILS, "<DSP工具>通过类对象[" + obj + ""
                        + propertyName + "", e);
            }
        }
        
        return ret;
    }
}
