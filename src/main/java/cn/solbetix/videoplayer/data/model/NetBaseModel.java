/*
 * Generic over the result type, so one envelope can serve every reply.
 */
package cn.solbetix.videoplayer.data.model;

/**
 * Reply envelope of the video service: error 0 means success, and result holds the data.
 */
public class NetBaseModel<T> {
    public int error;
    public T result;
}
