package cn.veltelio;

import android.content.Context;

/**
 * 旧版 SDK 配置：只保存 context，供 {@link VelteLioSDK#initSDK(MWConfiguration)} 使用
 */
@Deprecated
public class MWConfiguration {

    private static Context context;

    public MWConfiguration(Context context) {
        MWConfiguration.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
