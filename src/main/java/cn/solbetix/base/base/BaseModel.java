/*
 * Holds a numeric Code, a Message string and a typed Data payload.
 */
package cn.solbetix.base.base;

public class BaseModel<T> {
    public int Code;
    public String Message;
    public T Data;
}
