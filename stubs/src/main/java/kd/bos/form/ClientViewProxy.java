/*
 * Stand-in for the host platform's client view proxy. There is no client here, so each control
 * method call is recorded (key, method, args) for the host to send or show.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClientViewProxy implements IClientViewProxy {

    private final List<Map<String, Object>> calls = new ArrayList<>();

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("key", key);
        call.put("method", methodName);
        call.put("args", args == null ? Collections.emptyList() : new ArrayList<>(Arrays.asList(args)));
        calls.add(call);
    }

    /**
     * The recorded calls, oldest first.
     */
    public List<Map<String, Object>> getCalls() {
        return Collections.unmodifiableList(calls);
    }
}
