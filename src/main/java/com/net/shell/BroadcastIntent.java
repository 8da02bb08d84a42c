/*
 * Builds an action and string extras for CommShell.sendBroadcast, which reads the package-private
 * fields directly. setAction rejects a blank action. putExtra rejects a blank value and skips a
 * blank key without error. The map is created only when the first extra is stored, and both
 * methods return this for chaining.
 */
package com.net.shell;

import java.util.HashMap;

public final class BroadcastIntent {
    HashMap extras = null;
    String action = null;


    public final BroadcastIntent setAction(String action) {
        if (action.trim().length() == 0) {
            throw new IllegalArgumentException("无效的action");
        } else {
            this.action = action;
            return this;
        }
    }

    public final BroadcastIntent putExtra(String key, String value) {
        key.trim().length();

        if (value.trim().length() == 0) {
            throw new IllegalArgumentException("无效的String Extra");
        } else {
            if (key.trim().length() > 0 && value.trim().length() > 0) {
                if (this.extras == null) {
                    this.extras = new HashMap();
                }

                this.extras.put(key, value);
            }

            return this;
        }
    }
}
