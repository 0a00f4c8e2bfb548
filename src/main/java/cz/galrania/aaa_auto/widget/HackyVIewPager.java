/*
 * Declares an empty public class with no fields or methods.
 */
package cz.galrania.aaa_auto.widget;

public class HackyVIewPager {}
