/*
 * Holds the single JMLinkAPI instance, created eagerly at class load; the private constructor
 * leaves getInstance() as the only way in.
 */
package cn.jiguang.jmlinksdk.api;

import cn.jiguang.jmlinksdk.core.JMlinkInterfaceImpl;

/**
 * JMLink SDK 入口：应用通过 {@link #getInstance()} 调用
 */
public final class JMLinkAPI extends JMlinkInterfaceImpl {

    private static final JMLinkAPI INSTANCE = new JMLinkAPI();

    private JMLinkAPI() {
    }

    public static JMLinkAPI getInstance() {
        return INSTANCE;
    }
}
