/*
 * Carries the slot id that AdxManager copies into every request and uses to look up the slot's
 * timeout and source.
 */
package com.lannevel.adx.sdk;

/**
 * Where an ad is asked for: the SDK's slot id.
 */
public class LiquidAdSlot {
    private long slotId;

    public long getSlotId() {
        return slotId;
    }

    public static class Builder {
        private final LiquidAdSlot slot = new LiquidAdSlot();

        public Builder setSlotId(long slotId) {
            slot.slotId = slotId;
            return this;
        }

        public LiquidAdSlot build() {
            return slot;
        }
    }
}
