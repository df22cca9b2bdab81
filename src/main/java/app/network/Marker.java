package app.network;

/**
 * Marks a value that DatabaseHelper takes as its callbacks holder.
 */
public interface Marker {
}
