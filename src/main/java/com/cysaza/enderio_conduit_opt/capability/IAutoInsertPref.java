/*
 * Readable and writable per-player auto-insert flag, used as a capability type.
 */
package com.cysaza.enderio_conduit_opt.capability;

public interface IAutoInsertPref {
    boolean isAutoInsertEnabled();
    void setAutoInsertEnabled(boolean enabled);
}
