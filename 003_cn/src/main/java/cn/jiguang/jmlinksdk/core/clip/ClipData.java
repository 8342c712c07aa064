/*
 * Immutable holder for clipboard content: the link text, or the code after its prefix, with a flag
 * telling which.
 */
package cn.jiguang.jmlinksdk.core.clip;

/**
 * 剪切板中的链接，或口令（text 为口令本身）
 */
public class ClipData {

    private final String text;
    private final boolean code;

    public ClipData(String text, boolean code) {
        this.text = text;
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public boolean isCode() {
        return code;
    }
}
