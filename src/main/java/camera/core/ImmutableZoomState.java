/*
 * Value holder for the four zoom values, compared and hashed by their exact float bits.
 */
package camera.core;

import androidx.camera.core.ZoomState;

/**
 * Immutable {@link ZoomState}.
 */
public final class ImmutableZoomState implements ZoomState {
    /**
     * Fields are final and set only in the constructor, so a state never changes after it is
     * created.
     */
    public final float zoomRatio;
    public final float maxZoomRatio;
    public final float minZoomRatio;
    public final float linearZoom;

    /**
     * Arguments are stored as given, with no range checks between the min, max and current ratio.
     */
    public ImmutableZoomState(float zoomRatio, float maxZoomRatio, float minZoomRatio, float linearZoom) {
        this.zoomRatio = zoomRatio;
        this.maxZoomRatio = maxZoomRatio;
        this.minZoomRatio = minZoomRatio;
        this.linearZoom = linearZoom;
    }

    @Override
    public final float getLinearZoom() {
        return linearZoom;
    }

    @Override
    public final float getMaxZoomRatio() {
        return maxZoomRatio;
    }

    @Override
    public final float getMinZoomRatio() {
        return minZoomRatio;
    }

    @Override
    public final float getZoomRatio() {
        return zoomRatio;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ZoomState) {
            ZoomState other = (ZoomState) o;
            // Equality is checked against any ZoomState through its getters and by bit pattern, so
            // NaN equals NaN while 0.0f and -0.0f differ.
            return Float.floatToIntBits(zoomRatio) == Float.floatToIntBits(other.getZoomRatio())
                    && Float.floatToIntBits(maxZoomRatio) == Float.floatToIntBits(other.getMaxZoomRatio())
                    && Float.floatToIntBits(minZoomRatio) == Float.floatToIntBits(other.getMinZoomRatio())
                    && Float.floatToIntBits(linearZoom) == Float.floatToIntBits(other.getLinearZoom());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Built from the same four bit patterns as equals, so equal states hash alike; each step
        // multiplies by 1000003 and XORs in the next field.
        return (((Float.floatToIntBits(zoomRatio) ^ 1000003) * 1000003 ^ Float.floatToIntBits(maxZoomRatio)) * 1000003
                ^ Float.floatToIntBits(minZoomRatio)) * 1000003 ^ Float.floatToIntBits(linearZoom);
    }

    @Override
    public final String toString() {
        return "ImmutableZoomState{zoomRatio=" + zoomRatio + ", maxZoomRatio=" + maxZoomRatio
                + ", minZoomRatio=" + minZoomRatio + ", linearZoom=" + linearZoom + "}";
    }
}
