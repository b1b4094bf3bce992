/*
 * Declares one callback, onResultSelected, that receives the chosen PerformanceFilter result.
 */
package meteor.test.and.grade.internet.connection.speed.f;

import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;

public interface OnResultSelectedListener {

    void onResultSelected(PerformanceFilter result);
}
