package cn.jiguang.jmlinksdk.models;

import android.net.Uri;

import java.util.Map;

/**
 * 链接预处理结果：去掉 mw_* 参数的 Uri，以及 mw_cp、mw_dynp 中的参数
 */
public class PreDealResult {

    public Uri realUri;
    public Map<String, String> cpParams;
    public Map<String, String> dynpParams;
}
