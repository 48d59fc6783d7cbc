/*
 * Around advice for @SingleClick methods: it takes the first View among the arguments and runs the
 * body only when isFastDoubleClick reports no repeat click on the same view id within the
 * annotation's interval. The last accepted time and id are static, so one pair is shared by all
 * annotated methods.
 */
package com.fenvatia.permission.aspect;

import android.view.View;

import com.fenvatia.permission.annotation.SingleClick;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * 阻止控件重复点击AOP切面编程实现类
 */
@Aspect
public class SingleClickAspect {

    private static long mLastClickTime;
    private static int mLastClickViewId;

    @Around("execution(@com.fenvatia.permission.annotation.SingleClick * *(..))")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        // 解析切面方法参数，并判断是否为点击事件
        View view = null;
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                view = (View) arg;
                break;
            }
        }
        // 参数中没有View时不执行该方法
        if (view == null) {
            return;
        }

        // java反射 获取方法信息
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();

        // 方法不存在SingleClick注解时不执行
        if (!method.isAnnotationPresent(SingleClick.class)) {
            return;
        }
        // 获取方法中SingleClick注解
        SingleClick singleClick = method.getAnnotation(SingleClick.class);
        long millis = singleClick.value();

        boolean result = isFastDoubleClick(view, millis);
        // 不是间隔时间内的重复点击才执行此方法
        if (!result) {
            joinPoint.proceed();
        }
    }

    //判断是否为同一控件在间隔时间内的重复点击
    public static boolean isFastDoubleClick(View view, long time) {
        // Example with value 1000: id 5 clicked at 10000 ms is recorded; at 10600 the gap 600 is
        // under 1000, so true and nothing is recorded; at 11100 the gap from the last accepted
        // click is 1100, so false. A different id always passes and replaces the pair.
        int viewId = view.getId();
        long currentTime = System.currentTimeMillis();
        // 同一控件在间隔时间内再次点击
        if (Math.abs(currentTime - mLastClickTime) < time
                && viewId == mLastClickViewId) {
            return true;
        }
        // 记录本次点击的时间与控件id
        mLastClickTime = currentTime;
        mLastClickViewId = viewId;
        return false;
    }
}
