package com.fenvatia.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 申请权限注解，作用于方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {
    /**
     * 申请的权限
     */
    String[] permissions();

    /**
     * 是否必要请求的权限
     * true时拒绝申请将退出程序
     */
    boolean isNecessary() default false;

    /**
     * 是否拒绝后二次提示申请
     */
    boolean showRefuseDialog() default false;

    /**
     * 重新申请弹窗的提示信息
     */
    String refuseDialogMsg() default "";
}
