/*
 * Wraps one enabled flag as Serializable data; the no-argument constructor delegates with false,
 * so a new instance is disabled unless true is passed.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class ToggleState implements Serializable {
    
    private boolean enabled;
    
    private boolean pending = false;
    
    public ToggleState() {
        this(false);
    }
    
    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
}
