/*
 * Finds the value that follows a -name flag, and treats null arguments as none.
 */
package com.alteto.meip.util.common;

/**
 * 命令行参数: "-name value" 形式.
 */
public class ParamUtils {

    private String[] args;

    public ParamUtils(String[] args) {
        this.args = args == null ? new String[0] : args;
    }

    /**
     * @return "-name" 之后的参数, 没有时为 null
     */
    public String getAttribute(String name) {
        // Stops one short of the end, so a trailing flag without a value gives null; the first
        // match wins.
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("-" + name)) {
                return args[i + 1];
            }
        }
        return null;
    }
}
