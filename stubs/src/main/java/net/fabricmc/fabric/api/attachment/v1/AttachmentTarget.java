// Stand-in for Fabric API (not available here): only what this mod uses.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public interface AttachmentTarget {
    @SuppressWarnings("unchecked")
    default <A> A getAttached(AttachmentType<A> type) {
        synchronized (Store.DATA) {
            Map<AttachmentType<?>, Object> values = Store.DATA.get(this);
            return values == null ? null : (A) values.get(type);
        }
    }

    default <A> A getAttachedOrElse(AttachmentType<A> type, A defaultValue) {
        A value = getAttached(type);
        return value != null ? value : defaultValue;
    }

    default boolean hasAttached(AttachmentType<?> type) {
        return getAttached(type) != null;
    }

    @SuppressWarnings("unchecked")
    default <A> A setAttached(AttachmentType<A> type, A value) {
        if (value == null) return removeAttached(type);
        synchronized (Store.DATA) {
            return (A) Store.DATA.computeIfAbsent(this, target -> new HashMap<>()).put(type, value);
        }
    }

    @SuppressWarnings("unchecked")
    default <A> A removeAttached(AttachmentType<A> type) {
        synchronized (Store.DATA) {
            Map<AttachmentType<?>, Object> values = Store.DATA.get(this);
            return values == null ? null : (A) values.remove(type);
        }
    }

    /**
     * Values sit in one shared weak map keyed by target and are never saved; Fabric keeps them on
     * the target and saves persistent ones.
     */
    final class Store {
        private static final Map<AttachmentTarget, Map<AttachmentType<?>, Object>> DATA = Collections.synchronizedMap(new WeakHashMap<>());

        private Store() {
        }
    }
}
