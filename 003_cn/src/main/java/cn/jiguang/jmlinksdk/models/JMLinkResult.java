/*
 * Mutable result of link parsing: match flag and parameters from the constructor, with dynpParams
 * left null until set separately.
 */
package cn.jiguang.jmlinksdk.models;

import java.util.Map;

/**
 * 链接解析结果：flag 表示是否匹配，params 为链接参数
 */
public class JMLinkResult {

    public boolean flag;
    public Map<String, String> params;
    public Map<String, String> dynpParams;

    public JMLinkResult(boolean flag, Map<String, String> params) {
        this.flag = flag;
        this.params = params;
    }
}
