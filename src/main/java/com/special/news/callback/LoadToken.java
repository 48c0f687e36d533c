package com.special.news.callback;

/**
 * 加载Source时，callback接口接收的token参数
 *
 */
public interface LoadToken {

}
