/*
 * Receives the result of each load kind as a success flag and the number of items loaded. The
 * loaders shown always pass null as data.
 */
package com.lannevel.box.base.baseloader;

/**
 * 告知外部 加载结: 是否加载是否成功，以及成功数的数据
 */

public interface IDataResultCall<T> {
    public void loadNormal(boolean isSucc, int dataCount, T data);

    public void loadPullDown(boolean isSucc, int dataCount, T data);

    public void loadPullUp(boolean isSucc, int dataCount, T data);

}
