/*
 * Declares one callback, onResultRemoved, that receives the affected PerformanceFilter result.
 */
package meteor.test.and.grade.internet.connection.speed.f;

import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;

public interface OnResultRemovedListener {

    void onResultRemoved(PerformanceFilter result);
}
