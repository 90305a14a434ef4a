/*
 * Declares an empty public model class with no fields or methods.
 */
package rkr.mobiz.forthepeople.models;

public class Map {
}
