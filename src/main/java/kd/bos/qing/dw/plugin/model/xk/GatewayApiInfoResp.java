/*
 * One page of a gateway API list: the total count and the ApiInfo entries of this page.
 */
package kd.bos.qing.dw.plugin.model.xk;

import java.util.List;

public class GatewayApiInfoResp {

    //总数
    private int count;
    private List<ApiInfo> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ApiInfo> getList() {
        return list;
    }

    public void setList(List<ApiInfo> list) {
        this.list = list;
    }
}
