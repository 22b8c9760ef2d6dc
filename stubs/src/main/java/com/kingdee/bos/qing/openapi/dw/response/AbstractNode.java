/*
 * Stand-in for the host's DW tree node: a dataspace or a table, with its children.
 */
package com.kingdee.bos.qing.openapi.dw.response;

import java.util.ArrayList;
import java.util.List;

public class AbstractNode {

    private String name;
    private String type;
    private List<AbstractNode> children = new ArrayList<>();

    public AbstractNode() {
    }

    public AbstractNode(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<AbstractNode> getChildren() {
        return children;
    }

    public void setChildren(List<AbstractNode> children) {
        this.children = children;
    }
}
