/*
 * Stand-in for the host's serialization helper; maps JSON with Jackson, objects as LinkedHashMap.
 */
package kd.bos.dataentity.serialization;

import com.kingdee.bos.qing.util.JsonUtil;

public class SerializationUtils {

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JsonUtil.decodeFromString(json, type);
    }
}
