/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.brirovan.firstsmile.common;

public class CircleTransformation {
}
