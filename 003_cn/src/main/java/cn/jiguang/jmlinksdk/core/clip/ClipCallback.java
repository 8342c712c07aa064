/*
 * Single-method callback through which ClipboardReader hands back its result.
 */
package cn.jiguang.jmlinksdk.core.clip;

/**
 * 剪切板读取结果，没有可用内容时为 null
 */
public interface ClipCallback {

    void onClipData(ClipData clipData);
}
