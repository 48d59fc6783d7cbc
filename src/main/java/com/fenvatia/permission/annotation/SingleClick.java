package com.fenvatia.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 阻止控件重复点击，默认有效间隔时间为1000毫秒
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SingleClick {
    /**
     * 有效间隔时间
     */
    long value() default 1000;
}
