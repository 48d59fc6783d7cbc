/*
 * Callback with one method, called when an animation has finished.
 */
package cn.solbetix.mapbase.listener;

public interface AnimationListener {
    void animationEnd();
}
