/*
 * Declares an empty class with no superclass, fields or methods.
 */
package privoza.tips.epicktips;

public class TipsterActivity{}
