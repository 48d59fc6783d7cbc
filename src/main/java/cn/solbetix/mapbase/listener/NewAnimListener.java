/*
 * Animation callback that reports progress as an integer percent and reports completion.
 */
package cn.solbetix.mapbase.listener;

public interface NewAnimListener {
    void animationEnd();
    void progress(int percent);
}
