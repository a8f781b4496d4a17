/*
 * Anything a chat can be addressed to; it exposes only a display name.
 */
package com.talmedor.edutube.chat;

public interface ChatTarget {
    public String getDisplayName();
}
