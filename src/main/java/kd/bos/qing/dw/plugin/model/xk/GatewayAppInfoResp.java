/*
 * One page of a gateway application list: the total count and the AppInfo entries of this page.
 */
package kd.bos.qing.dw.plugin.model.xk;

import java.util.List;

public class GatewayAppInfoResp {

    //总数
    private int count;
    private List<AppInfo> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<AppInfo> getList() {
        return list;
    }

    public void setList(List<AppInfo> list) {
        this.list = list;
    }
}
