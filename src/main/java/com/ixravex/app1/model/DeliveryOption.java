package com.ixravex.app1.model;

/**
 * A consultation message: type is its id, time when it was added (add_on), code its kind, remark
 * the text, and enabled whether it is a reply from the service.
 */
public class DeliveryOption {

    private int type;

    private long time;

    private String code;

    private String remark;

    private boolean enabled;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
