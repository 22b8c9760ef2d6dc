/*
 * Stand-in for the host's multi-language text of an enum constant.
 */
package kd.bos.bundle.util;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {

    private final String text;
    private final String key;
    private final String bundle;

    public MultiLangEnumBridge() {
        this("", null, null);
    }

    public MultiLangEnumBridge(String text) {
        this(text, null, null);
    }

    public MultiLangEnumBridge(String text, String key, String bundle) {
        this.text = text;
        this.key = key;
        this.bundle = bundle;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, key, bundle);
    }
}
