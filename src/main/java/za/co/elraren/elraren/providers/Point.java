/*
 * Mutable holder for a pair of float coordinates and a start flag.
 */
package za.co.elraren.elraren.providers;

public class Point {

    public float x, y;

    public boolean start;

}
