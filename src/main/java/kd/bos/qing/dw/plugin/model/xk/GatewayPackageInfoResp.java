/*
 * One page of a gateway package list: the total count and the PackageInfo entries of this page.
 */
package kd.bos.qing.dw.plugin.model.xk;

import java.util.List;

public class GatewayPackageInfoResp {

    //总数
    private int count;
    private List<PackageInfo> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<PackageInfo> getList() {
        return list;
    }

    public void setList(List<PackageInfo> list) {
        this.list = list;
    }
}
