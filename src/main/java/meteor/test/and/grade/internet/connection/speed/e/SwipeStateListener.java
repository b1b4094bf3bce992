package meteor.test.and.grade.internet.connection.speed.e;

/**
 * An interface that listens to state of selecting an item from the list By
 * swipe.
 */

public interface SwipeStateListener {

    /**
     * Called when an item under swipe action get out of its standard position
     */
    void onItemSelected();

    /**
     * Called when an item under swipe action get into its standard position
     */
    void onItemCleared();

}
