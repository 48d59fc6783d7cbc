/*
 * Around advice for each method execution carrying @Permission: it reads the annotation, takes a
 * Context from the executing object (the object itself if it is a Context, otherwise a support
 * Fragment's activity), and starts a DuPermission request built from the annotation's four values.
 * The annotated method's own body runs only inside hasPermission, through joinPoint.proceed(), so
 * it runs after the request reports success and not at all on denial. After that body, methods of
 * the target's class marked @PermissionGranted are invoked with no arguments; on denial, methods
 * marked @PermissionDenied are invoked with the refused and never lists.
 */
package com.fenvatia.permission.aspect;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.fenvatia.permission.DuPermission;
import com.fenvatia.permission.PermissionCallback;
import com.fenvatia.permission.annotation.Permission;
import com.fenvatia.permission.annotation.PermissionDenied;
import com.fenvatia.permission.annotation.PermissionGranted;
import com.fenvatia.permission.bean.PermissionBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * 注解处理实现类
 */
@Aspect
public class PermissionAspect {

    /**
     * 切入注解方法,注意第一个*号，表示注解方法不限制返回值
     */
    @Around("execution(@com.fenvatia.permission.annotation.Permission * *(..))")
    public void aroundJoinPoint(final ProceedingJoinPoint joinPoint) {
        // Any exception while reading the annotation or starting the request is printed and
        // swallowed at the bottom, so the caller of the annotated method never sees it.
        try {
            MethodSignature signature = (MethodSignature) joinPoint.getSignature();
            Method method = signature.getMethod();
            //获取请求权限注解信息
            Permission permissionAnno = method.getAnnotation(Permission.class);
            boolean showRefuse = permissionAnno.showRefuseDialog();
            boolean necessary = permissionAnno.isNecessary();
            String refuseDialogMsg = permissionAnno.refuseDialogMsg();
            String[] permissions = permissionAnno.permissions();

            //方法作用的类
            final Object target = joinPoint.getThis();

            //方法的上下文
            Context context = null;
            // 判断方法所在的对象是否为Context，是的话赋值，否则为null
            if (target instanceof Context) {
                // A fragment asks through its activity; for any other object that is not a
                // Context, null is passed to DuPermission.with.
                context = (Context) target;
            } else if (target instanceof Fragment) {
                context = ((Fragment) target).getActivity();
            }

            // The builder calls mirror the annotation: showRefuseDialog, isNecessary, permissions
            // and refuseDialogMsg each go to the matching setter before request() starts the flow.
            DuPermission.with(context)
                    .showDialog(showRefuse)
                    .necessary(necessary)
                    .permissions(permissions)
                    .modifyDialogMsg(refuseDialogMsg)
                    .request(new PermissionCallback() {
                        @Override
                        public void hasPermission() {
                            //先执行申请方法，再执行申请成功注解的方法
                            try {
                                // proceed() runs the intercepted body with its original arguments;
                                // a Throwable from it is printed, and the @PermissionGranted
                                // methods below still run.
                                joinPoint.proceed();
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            //获取包含申请成功注解的方法
                            Method[] declaredMethods = target.getClass().getDeclaredMethods();
                            // getDeclaredMethods covers only the target's own class, so handlers
                            // inherited from a superclass are not found, and Java does not specify
                            // its order, so several handlers may run in any order.
                            if (declaredMethods.length == 0) {
                                return;
                            }

                            for (Method method : declaredMethods) {
                                if (!method.isAnnotationPresent(PermissionGranted.class)) {
                                    continue;
                                }
                                // setAccessible lets private handlers be called; each must take no
                                // arguments, since invoke passes none, and an exception it throws
                                // is printed, not rethrown.
                                method.setAccessible(true);
                                PermissionGranted grantedAnno = method.getAnnotation(PermissionGranted.class);
                                if (grantedAnno == null) {
                                    return;
                                }
                                try {
                                    //反射执行权限通过注解修饰的方法，此方法无参且被private修饰也无碍
                                    method.invoke(target);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void noPermissions(List<PermissionBean> refused, List<PermissionBean> never) {
                            //获取包含拒绝权限注解的方法
                            Method[] declaredMethods = target.getClass().getDeclaredMethods();
                            if (declaredMethods.length == 0) {
                                return;
                            }
                            for (Method method : declaredMethods) {
                                if (!method.isAnnotationPresent(PermissionDenied.class)) {
                                    continue;
                                }
                                method.setAccessible(true);
                                Class<?>[] params = method.getParameterTypes();
                                // A @PermissionDenied method without exactly two parameters ends
                                // the whole scan with return, so matching methods met after it are
                                // not called.
                                if (params.length != 2) {
                                    return;
                                }
                                PermissionDenied deniedAnno = method.getAnnotation(PermissionDenied.class);
                                if (deniedAnno == null) {
                                    return;
                                }
                                // The first parameter receives every denied bean and the second
                                // the subset that PermissionFragment found permanently denied, in
                                // that order.
                                try {
                                    //反射执行拒绝权限注解修饰的方法，此方法需两个参数，被private修饰也无碍
                                    method.invoke(target, refused, never);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
