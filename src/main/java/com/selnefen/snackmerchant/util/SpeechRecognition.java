/*
 * Declares an empty class with no fields or methods.
 */
package com.selnefen.snackmerchant.util;

public class SpeechRecognition {
}
