/*
 * Declares one callback, onResultViewed, that receives the affected PerformanceFilter result.
 */
package meteor.test.and.grade.internet.connection.speed.f;

import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;

public interface OnResultViewedListener {

    void onResultViewed(PerformanceFilter result);
}
