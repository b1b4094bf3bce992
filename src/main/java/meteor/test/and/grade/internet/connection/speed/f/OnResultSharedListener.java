/*
 * Declares one callback, onResultShared, that receives the affected PerformanceFilter result.
 */
package meteor.test.and.grade.internet.connection.speed.f;

import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;

public interface OnResultSharedListener {

    void onResultShared(PerformanceFilter result);
}
