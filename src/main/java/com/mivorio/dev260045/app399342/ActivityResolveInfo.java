/*
 * Wraps a ResolveInfo with a mutable weight and an ActivityHistoryModel reference. Equality,
 * hashing and ordering all look at the weight alone, so two entries with different ResolveInfo but
 * equal weights count as equal.
 */
package com.mivorio.dev260045.app399342;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ActivityResolveInfo implements Comparable {
    final ActivityHistoryModel history;
    public final ResolveInfo resolveInfo;
    public float weight;

    public ActivityResolveInfo(ActivityHistoryModel historyModel, ResolveInfo r) {
        this.history = historyModel;
        this.resolveInfo = r;
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(this.weight) + 31;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        return Float.floatToIntBits(this.weight) == Float.floatToIntBits(((ActivityResolveInfo) obj).weight);
    }

    @Override
    public final String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        buffer.append("resolveInfo").append(":").append(this.resolveInfo.toString());
        buffer.append("; ");
        // BigDecimal prints the float's exact binary value, so a weight of 0.1f shows as
        // 0.100000001490116119384765625.
        buffer.append("weight").append(":").append(new BigDecimal(this.weight));
        buffer.append("]");
        return buffer.toString();
    }

    public final int compareTo(Object another) {
        // Subtracts this weight's bits from the other's, which sorts heavier entries first. For
        // example, with this at 2.0 and the other at 1.0 the result is negative, so 2.0 comes
        // first.
        return Float.floatToIntBits(((ActivityResolveInfo) another).weight) - Float.floatToIntBits(this.weight);
    }
}
