package com.alteto.meip.mms.api.client;

import java.io.Serializable;

/**
 * 二次接口的状态报告(由 Report2Buffer 保存).
 */
public class StateReport implements Serializable {
}
