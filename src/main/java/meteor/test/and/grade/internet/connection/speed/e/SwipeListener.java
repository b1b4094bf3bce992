package meteor.test.and.grade.internet.connection.speed.e;

/**
 * An interface that listens to swipe event of list items.
 */
public interface SwipeListener {

    /**
     * Called when a list item is swiped by the user.
     *
     * @param itemPosition The position of the adapter view
     */
    void onSwiped(int itemPosition);

}
