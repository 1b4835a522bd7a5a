/**
 * Gives read access to an object's x and y coordinates.
 */
public interface Positioned {
    int getX();

    int getY();
}
