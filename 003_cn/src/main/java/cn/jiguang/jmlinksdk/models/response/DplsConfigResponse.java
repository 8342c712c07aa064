package cn.jiguang.jmlinksdk.models.response;

import java.util.List;

/**
 * dpls 配置：mw_mk 为 k 的链接按 dp 模板解析
 */
public class DplsConfigResponse extends BaseResponse {

    public static class DPLsData {
        public String k;
        public String dp;
    }

    public List<DPLsData> DPLs;

    public List<DPLsData> getDPLs() {
        return DPLs;
    }
}
