/*
 * One page of a tenant's daily call totals: the total count and, per day, the date and the number
 * of calls.
 */
package kd.bos.qing.dw.plugin.model.xk;

import java.util.List;

public class DayListResp {

    //总数
    private int count;
    private List<DayItem> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<DayItem> getList() {
        return list;
    }

    public void setList(List<DayItem> list) {
        this.list = list;
    }

    public static class DayItem {

        //统计日期
        private String statDate;
        //调用次数
        private long callCount;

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
