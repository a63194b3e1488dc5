package com.zalnevex.motion.maneuver.tracker;

import com.alvivel.common.vector.VectorMath;
import com.alvivel.common.vector.VectorSearch;
import com.alvivel.maneuver.GravityEstimator;
import java.util.Arrays;

/**
 * Gravity estimator which follows the recent mean when it agrees with the filtered direction,
 * and otherwise smooths toward the filtered direction.
 */
class AdaptiveSignalTracker extends GravityEstimator {
    @Override
    protected void refresh() {
        // 0.5 is cosine 60 degrees. If neither branch applies, gravity is left unchanged.
        if (this.recentMean != null && VectorSearch.cosineSimilarity(this.recentMean, this.filtered) > 0.5) {
            // Follow the recent mean while it agrees with the filtered direction.
            this.gravity = Arrays.copyOf(this.recentMean, 3);
        } else if (this.warmup < 0) {
            // Smooth it
            if (this.gravity == null) {
                this.gravity = Arrays.copyOf(this.filtered, 3);
            } else if (VectorSearch.cosineSimilarity(this.gravity, this.filtered) > 0) {
                // Slow follower
                VectorMath.lerpInPlace(this.gravity, this.filtered, 0.006);
            } else {
                // Fast follower
                VectorMath.lerpInPlace(this.gravity, this.filtered, 0.6);
            }
        }
    }

}
