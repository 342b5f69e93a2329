/*
 * Declares an empty class with no fields or methods.
 */
package pl.ixtano.event;

public class DataPartWrapper {
}
