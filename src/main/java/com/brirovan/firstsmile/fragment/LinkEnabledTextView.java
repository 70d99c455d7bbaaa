/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.brirovan.firstsmile.fragment;

public class LinkEnabledTextView {

}
