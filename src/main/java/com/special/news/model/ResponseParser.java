package com.special.news.model;

/**
 * <p>
 * 响应解析器
 */

public interface ResponseParser {


    /**
     * 解析原始数据
     *
     * @param rawResponse 原始数据
     */
    void parse(String rawResponse);
}
