package com.mivorio.dev260045.app399342;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * An activity together with a time and a weight.
 */
public final class ActivityTimeWeight {
    
    /** Name of activity. */
    public final ComponentName componentName;
    
    /** Time value. */
    public final long time;
    
    /** Real-valued weight. */
    public final float weight;
    
    /**
     * Constructs an instance.
     * 
     * @param componentName name of activity
     * @param time time value
     * @param weight real-valued weight
     */
    public ActivityTimeWeight(ComponentName componentName, long time,
        float weight) {
        this.componentName = componentName;
        this.time = time;
        this.weight = weight;
    }
    
    /**
     * Constructs an instance.
     * 
     * @param componentName flattened name of activity
     * @param time time value
     * @param weight real-valued weight
     */
    public ActivityTimeWeight(String componentName, long time, float weight) {
        // unflattenFromString returns null for a string without '/', so componentName may be null.
        // equals and hashCode allow for that.
        this(ComponentName.unflattenFromString(componentName), time, weight);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ActivityTimeWeight other = (ActivityTimeWeight) obj;
        if (componentName == null) {
            if (other.componentName != null) {
                return false;
            }
        } else if (!componentName.equals(other.componentName)) {
            return false;
        }
        if (time != other.time) {
            return false;
        }
        // Comparing bit patterns makes NaN equal to itself and 0.0f unequal to -0.0f, which keeps
        // equals in step with hashCode.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((componentName == null) ? 0 : componentName.hashCode());
        // Folds the high 32 bits into the low ones. For example, a time of 1L << 32 contributes 1.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("; activity:").append(componentName);
        sb.append("; time:").append(time);
        // new BigDecimal prints the exact binary value, e.g. 0.1f gives
        // 0.100000001490116119384765625. A NaN or infinite weight is printed as the float itself.
        sb.append("; weight:").append(Float.isNaN(weight) || Float.isInfinite(weight)
            ? String.valueOf(weight) : new BigDecimal(weight));
        sb.append("]");
        return sb.toString();
    }

}
