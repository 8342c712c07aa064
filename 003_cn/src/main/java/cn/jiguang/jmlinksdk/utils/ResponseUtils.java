/*
 * Treats a response as valid only when it is present and its status field equals 200.
 */
package cn.jiguang.jmlinksdk.utils;

import cn.jiguang.jmlinksdk.models.response.BaseResponse;

/**
 * 应答检查
 */
public final class ResponseUtils {

    private ResponseUtils() {
    }

    public static boolean isValid(BaseResponse response) {
        return response != null && response.status == 200;
    }
}
