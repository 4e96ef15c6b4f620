package com.selnefen.snackmerchant.util;

/**
 * Has no members.
 */
public class SpeechRecognition {
}
