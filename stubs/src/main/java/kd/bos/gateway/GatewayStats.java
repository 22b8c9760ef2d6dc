/*
 * Part of the gateway stand-in: one tenant's served manage calls and the quota, statistics and
 * bill figures computed from them.
 */
package kd.bos.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class GatewayStats {

    private static final class Call {
        final long time;
        final String path;
        final String applicationId;

        Call(long time, String path, String applicationId) {
            this.time = time;
            this.path = path;
            this.applicationId = applicationId;
        }
    }

    private final List<Call> calls = new ArrayList<>();
    private final Map<String, JSONObject> bills = new HashMap<>();

    void count(String path, String applicationId) {
        calls.add(new Call(System.currentTimeMillis(), path, applicationId));
    }

    JSONObject overview(String tenantId) {
        JSONObject data = new JSONObject(true);
        data.put("tenantId", tenantId);
        data.put("totalQuota", GatewayStandIn.TOTAL_QUOTA);
        data.put("usedQuota", (long) calls.size());
        return data;
    }

    /** Calls made by the apps now subscribed to the package. */
    long packageUse(GatewayStandIn.Tenant tenant, String packageId) {
        long used = 0;
        for (Call call : calls) {
            if (call.applicationId != null
                    && tenant.subscribedPackages.getOrDefault(call.applicationId, Collections.emptyMap()).containsKey(packageId)) {
                used++;
            }
        }
        return used;
    }

    JSONObject detail(GatewayStandIn.Tenant tenant, GatewayCatalog catalog) {
        JSONArray details = new JSONArray();
        for (JSONObject pkg : catalog.packages()) {
            JSONObject row = new JSONObject(true);
            row.put("packageId", pkg.getString("packageId"));
            row.put("packageName", pkg.getString("packageName"));
            row.put("totalQuota", pkg.getLong("todayQuota"));
            row.put("usedQuota", packageUse(tenant, pkg.getString("packageId")));
            details.add(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("tenantId", tenant.id);
        data.put("details", details);
        return data;
    }

    /** Per business item (statBizType 1 tenant, 2 application, 3 API path) in the time range. */
    List<JSONObject> overviewList(String tenantId, JSONObject body) throws GatewayStandIn.Refusal {
        ZoneId zone = zone(body);
        Map<String, long[]> groups = new TreeMap<>();
        for (Call call : inRange(body)) {
            String bizId = bizId(tenantId, call, body.getIntValue("statBizType"));
            if (bizId != null) {
                long[] group = groups.computeIfAbsent(bizId, key -> new long[2]);
                group[0]++;
                group[1] = Math.max(group[1], call.time);
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        groups.forEach((bizId, group) -> rows.add(item(bizId, day(group[1], zone), group[0])));
        return rows;
    }

    /** Per day for one business item in the time range. */
    List<JSONObject> dayStatList(String tenantId, JSONObject body) throws GatewayStandIn.Refusal {
        String bizId = GatewayStandIn.require(body, "bizId");
        ZoneId zone = zone(body);
        Map<String, Long> days = new TreeMap<>();
        for (Call call : inRange(body)) {
            if (bizId.equals(bizId(tenantId, call, body.getIntValue("statBizType")))) {
                days.merge(day(call.time, zone), 1L, Long::sum);
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        days.forEach((day, count) -> rows.add(item(bizId, day, count)));
        return rows;
    }

    /** All calls per day (this machine's time zone), latest day first. */
    List<JSONObject> dayList() {
        Map<String, Long> days = new TreeMap<>(Collections.reverseOrder());
        for (Call call : calls) {
            days.merge(day(call.time, ZoneId.systemDefault()), 1L, Long::sum);
        }
        List<JSONObject> rows = new ArrayList<>();
        days.forEach((day, count) -> {
            JSONObject row = new JSONObject(true);
            row.put("statDate", day);
            row.put("callCount", count);
            rows.add(row);
        });
        return rows;
    }

    /** Makes the bill of one day (statTime yyyy-MM-dd): the calls of that day per path. */
    JSONObject billGen(String tenantId, JSONObject body, String billId) throws GatewayStandIn.Refusal {
        if (!tenantId.equals(body.getString("tenantId"))) {
            throw new GatewayStandIn.Refusal(4003, "tenantId does not match the caller: " + body.getString("tenantId"), "租户ID与调用方不一致");
        }
        String statTime = GatewayStandIn.require(body, "statTime");
        try {
            LocalDate.parse(statTime);
        } catch (DateTimeParseException e) {
            throw new GatewayStandIn.Refusal(4001, "statTime is not yyyy-MM-dd: " + statTime, "账单日期格式错误");
        }
        Map<String, Long> paths = new TreeMap<>();
        for (Call call : calls) {
            if (statTime.equals(day(call.time, ZoneId.systemDefault()))) {
                paths.merge(call.path, 1L, Long::sum);
            }
        }
        JSONArray rows = new JSONArray();
        paths.forEach((path, count) -> {
            JSONObject row = new JSONObject(true);
            row.put("apiPath", path);
            row.put("callCount", count);
            rows.add(row);
        });
        JSONObject bill = new JSONObject(true);
        bill.put("billId", billId);
        bill.put("rows", rows);
        bills.put(billId, bill);
        JSONObject data = new JSONObject(true);
        data.put("billId", billId);
        data.put("predictGenTime", System.currentTimeMillis());
        return data;
    }

    JSONObject billDetail(String billId) throws GatewayStandIn.Refusal {
        JSONObject bill = bills.get(billId);
        if (bill == null) {
            throw new GatewayStandIn.Refusal(4004, "bill not found: " + billId, "账单不存在：" + billId);
        }
        return bill;
    }

    private List<Call> inRange(JSONObject body) throws GatewayStandIn.Refusal {
        Long start = body.getLong("startTime");
        Long end = body.getLong("endTime");
        if (start == null || end == null || end < start) {
            throw new GatewayStandIn.Refusal(4001, "bad time range: " + start + " - " + end, "时间范围错误");
        }
        int type = body.getIntValue("statBizType");
        if (type < 1 || type > 3) {
            throw new GatewayStandIn.Refusal(4001, "statBizType must be 1, 2 or 3: " + type, "统计类型错误");
        }
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.time >= start && call.time <= end) {
                found.add(call);
            }
        }
        return found;
    }

    private static String bizId(String tenantId, Call call, int statBizType) {
        return statBizType == 1 ? tenantId : statBizType == 2 ? call.applicationId : call.path;
    }

    private static ZoneId zone(JSONObject body) throws GatewayStandIn.Refusal {
        String timeZone = GatewayStandIn.require(body, "timeZone");
        try {
            return ZoneId.of(timeZone);
        } catch (DateTimeException e) {
            throw new GatewayStandIn.Refusal(4001, "unknown timeZone: " + timeZone, "时区错误：" + timeZone);
        }
    }

    private static String day(long millis, ZoneId zone) {
        return Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().toString();
    }

    private static JSONObject item(String bizId, String statDate, long callCount) {
        JSONObject row = new JSONObject(true);
        row.put("bizId", bizId);
        row.put("statDate", statDate);
        row.put("callCount", callCount);
        return row;
    }
}
