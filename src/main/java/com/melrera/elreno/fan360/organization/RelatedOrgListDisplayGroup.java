package com.melrera.elreno.fan360.organization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group of related organizations shown under one header. A group without a parent gets no
 * header; otherwise orgListHeader is the header text, or parentName when it is empty.
 */
public class RelatedOrgListDisplayGroup {

    public String parentId;

    public String parentName;

    public String orgListHeader;

    public List<RelatedOrg> children = new ArrayList<>();

    public RelatedOrgListDisplayGroup() {
    }

    /**
     * Never null: a group the server sent without children has none.
     */
    public List<RelatedOrg> getChildren() {
        return children != null ? children : Collections.emptyList();
    }
}
