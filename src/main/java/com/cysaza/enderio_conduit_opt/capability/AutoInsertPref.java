/*
 * Plain in-memory implementation of IAutoInsertPref: one boolean that starts enabled and is read
 * and written directly, with no validation.
 */
package com.cysaza.enderio_conduit_opt.capability;

public class AutoInsertPref implements IAutoInsertPref {
    // 默认开启
    private boolean autoInsertEnabled = true;

    @Override
    public boolean isAutoInsertEnabled() {
        return autoInsertEnabled;
    }

    @Override
    public void setAutoInsertEnabled(boolean enabled) {
        this.autoInsertEnabled = enabled;
    }
}
