package com.alteto.meip.util.xml;

/**
 * 可转换为XML的客户端对象的标记接口.
 */
public interface XMLEnable {
}
