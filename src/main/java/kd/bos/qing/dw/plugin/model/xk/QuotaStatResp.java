/*
 * One page of call statistics: the total count and the items of this page, each the number of
 * calls of one tenant, application or API, over the range or on one day.
 */
package kd.bos.qing.dw.plugin.model.xk;

import java.util.List;

public class QuotaStatResp {

    //总数
    private int count;
    private List<StatItem> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<StatItem> getList() {
        return list;
    }

    public void setList(List<StatItem> list) {
        this.list = list;
    }

    public static class StatItem {

        //统计对象ID
        private String bizId;
        //统计日期
        private String statDate;
        //调用次数
        private long callCount;

        public String getBizId() {
            return bizId;
        }

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }

        public String getStatDate() {
            return statDate;
        }

        public void setStatDate(String statDate) {
            this.statDate = statDate;
        }

        public long getCallCount() {
            return callCount;
        }

        public void setCallCount(long callCount) {
            this.callCount = callCount;
        }
    }
}
