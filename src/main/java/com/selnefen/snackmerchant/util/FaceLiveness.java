/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.selnefen.snackmerchant.util;

public class FaceLiveness {}
