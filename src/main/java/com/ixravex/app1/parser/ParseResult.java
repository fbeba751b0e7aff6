package com.ixravex.app1.parser;

/**
 * 解析结果的标记接口
 */
public interface ParseResult {

}
