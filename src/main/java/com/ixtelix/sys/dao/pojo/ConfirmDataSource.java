package com.ixtelix.sys.dao.pojo;

/**
 * 明确数据源的信息
 *
 */
public final class ConfirmDataSource  {

    private static ThreadLocal<Object> confirmDataSourceThread = new ThreadLocal<Object>();

    /**
     * init 明确实例化 DataSource
     *
     * @param value
     */
    public static void setValue(Object value) {
        if (value == null) {
            return;
        } else {
            confirmDataSourceThread.set(value);
        }
    }


    public static Object getValue() {
        return confirmDataSourceThread.get();

    }

}
