package com.pelmetro.homecloud.interfaces;

/**
 * Callback that receives the result of a data access, keyed by tag.
 */
public interface FileBackDataI  {
    /**
     * @param Tag   数据访问的标识符
     * @param isOK  数据访问是否成功
     * @param data  返回数据
     */
    public void onPostBack( String Tag, boolean isOK, Object data);
}
