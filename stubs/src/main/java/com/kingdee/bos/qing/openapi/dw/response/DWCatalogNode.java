/*
 * Stand-in for the host's DW catalog node: a catalog id, its name and its sub-catalogs.
 */
package com.kingdee.bos.qing.openapi.dw.response;

import java.util.ArrayList;
import java.util.List;

public class DWCatalogNode {

    private String id;
    private String name;
    private List<DWCatalogNode> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DWCatalogNode> getChildren() {
        return children;
    }

    public void setChildren(List<DWCatalogNode> children) {
        this.children = children;
    }
}
