/*
 * Declares one callback that receives a q instance named fragment.
 */
package meteor.test.and.grade.internet.connection.speed.f;

import android.support.v4.b.q;

public interface OnFragmentReadyListener {

    void onFragmentReady(q fragment);
}
