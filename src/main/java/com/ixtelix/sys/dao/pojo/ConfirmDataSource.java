/*
 * Holds one value per thread: setValue stores it for the calling thread or clears it on null, and
 * getValue reads it back.
 */
package com.ixtelix.sys.dao.pojo;

/**
 * 明确数据源的信息
 *
 */
public final class ConfirmDataSource  {

    /**
     * Each thread sees only its own value, which is null until that thread sets one.
     */
    private static ThreadLocal<Object> confirmDataSourceThread = new ThreadLocal<Object>();

    /**
     * init 明确实例化 DataSource
     *
     * @param value DataSource的bean名称，为null时清除当前线程的值
     */
    public static void setValue(Object value) {
        if (value == null) {
            // Removing rather than setting null drops the thread's entry entirely, so getValue
            // returns null afterwards.
            confirmDataSourceThread.remove();
        } else {
            confirmDataSourceThread.set(value);
        }
    }


    public static Object getValue() {
        return confirmDataSourceThread.get();

    }

}
