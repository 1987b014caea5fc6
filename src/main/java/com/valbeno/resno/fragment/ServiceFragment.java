/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.valbeno.resno.fragment;

public class ServiceFragment {

}
