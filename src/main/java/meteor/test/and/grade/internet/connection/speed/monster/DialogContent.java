/*
 * Immutable pair of a title and a message, set once in the constructor and read through the
 * getters.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

/**
 * Title and message of a monster tip, set as the tag of the view the tip points at.
 */
public class DialogContent {
    /**
     * Final fields, so a changed tip needs a new DialogContent.
     */
    private final String title;
    private final String message;

    public DialogContent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
