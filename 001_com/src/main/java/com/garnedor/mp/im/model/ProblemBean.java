/*
 * One entry of an auto-reply problem list, holding objid, describe, showOrder, bid and url as
 * plain strings.
 */
package com.garnedor.mp.im.model;

public class ProblemBean {

    /**
     * The fields have package access, so other classes in this package can read or write them
     * without the accessors.
     */
    String objid;
    String describe;
    String showOrder;
    String bid;
    String url;

    public void setObjid(String objid) {
        this.objid = objid;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setShowOrder(String showOrder) {
        this.showOrder = showOrder;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getObjid() {
        return objid;
    }

    public String getDescribe() {
        return describe;
    }

    public String getShowOrder() {
        return showOrder;
    }

    public String getBid() {
        return bid;
    }

    public String getUrl() {
        return url;
    }
}
